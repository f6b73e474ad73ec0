// Stand-in for the Facebook SDK 3 (sign-in service not rebuilt; the served AAR takes only support fragments): the user always accepts.
package com.facebook;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session {

    /**
     * The default Facebook account of this stand-in device, as Graph's /me answers it.
     */
    private static final Map<String, String> DEFAULT = account("100001", "Robin", "Fisher");

    static {
        DEFAULT.put("email", "robin.fisher@example.com");
        DEFAULT.put("birthday", "06/15/1985");
    }

    /**
     * The account signed in on the device, and each account's friends (by account id: their ids and names).
     */
    private static Map<String, String> signedIn = DEFAULT;
    private static final Map<String, Map<String, String>> friends = new HashMap<>();

    private static Session activeSession;

    /**
     * Callbacks of the resumed UiLifecycleHelpers.
     */
    static final Set<StatusCallback> helperCallbacks = new LinkedHashSet<>();

    /**
     * The account this session was opened for.
     */
    final Map<String, String> user = signedIn;
    private final List<String> permissions = new ArrayList<>();
    private SessionState state = SessionState.OPENED;

    private Session(List<String> permissions) {
        this.permissions.addAll(permissions);
    }

    /**
     * Signs the device into another Facebook account (a null id: the default one again); sessions opened from now on are its.
     */
    public static void signIn(String id, String firstName, String lastName) {
        signedIn = id == null ? DEFAULT : account(id, firstName, lastName);
    }

    /**
     * Sets the friends of the signed-in account: their names by id.
     */
    public static void setFriends(Map<String, String> namesById) {
        friends.put(signedIn.get("id"), namesById);
    }

    private static Map<String, String> account(String id, String firstName, String lastName) {
        Map<String, String> me = new HashMap<>();
        me.put("id", id);
        me.put("name", firstName + " " + lastName);
        me.put("first_name", firstName);
        me.put("last_name", lastName);
        return me;
    }

    /**
     * The friends of this session's account, as Graph's /me/friends lists them.
     */
    JSONArray friends() {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, String> f : friends.getOrDefault(user.get("id"), Collections.<String, String>emptyMap()).entrySet()) {
            data.put(new JSONObject(Map.of("id", f.getKey(), "name", f.getValue())));
        }
        return data;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * A login: the user accepts, and a new open session becomes the active one.
     */
    public static Session openActiveSession(Context context, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        activeSession = new Session(permissions);
        activeSession.changed(callback);
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    /**
     * The token names its account: "fb-" and the account's id, which is how the stub server learns the user behind it.
     */
    public String getAccessToken() {
        return isOpened() ? "fb-" + user.get("id") : null;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    private void grant(NewPermissionsRequest request) {
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        state = SessionState.OPENED_TOKEN_UPDATED;
        changed(request.callback);
    }

    public void closeAndClearTokenInformation() {
        permissions.clear();
        state = SessionState.CLOSED;
        changed(null);
    }

    private void changed(StatusCallback callback) {
        Set<StatusCallback> callbacks = new LinkedHashSet<>(helperCallbacks);
        if (callback != null) {
            callbacks.add(callback);
        }
        for (StatusCallback c : callbacks) {
            c.call(this, state, null);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {

        private final List<String> permissions;
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
