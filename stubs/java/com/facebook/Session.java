// Stand-in for the Facebook SDK 3 (sign-in service not rebuilt; the served AAR takes only support fragments): the user always accepts.
package com.facebook;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {

    /**
     * The Facebook account signed in on this stand-in device.
     */
    static final String USER_ID = "100001";

    private static Session activeSession;

    /**
     * Callbacks of the resumed UiLifecycleHelpers.
     */
    static final Set<StatusCallback> helperCallbacks = new LinkedHashSet<>();

    private final List<String> permissions = new ArrayList<>();
    private SessionState state = SessionState.OPENED;

    private Session(List<String> permissions) {
        this.permissions.addAll(permissions);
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

    public String getAccessToken() {
        return isOpened() ? "fb-" + USER_ID : null;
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
