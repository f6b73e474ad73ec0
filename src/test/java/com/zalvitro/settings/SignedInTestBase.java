package com.zalvitro.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvitro.AppTestBase;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.TwitterDialog;
import com.zalvitro.request.RegisterRequest;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the tutorial and settings tests: joining through the stub, its state, Twitter's OAuth page. */
public abstract class SignedInTestBase extends AppTestBase {

	private static final List<ActivityController<?>> opened = new ArrayList<>();

	/** Opens a screen as the app starts it; it is closed after the test. */
	public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	/** Closes the opened screens, so none keeps hearing the Facebook session in later tests. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a request through the app's queue; out[0] gets its answer, a result or a VolleyError. */
	public static Object send(Request<?> request, Object[] out) throws Exception {
		VolleyHelper.getQueue(RuntimeEnvironment.getApplication()).add(request);
		idleUntil(() -> out[0] != null);
		return out[0];
	}

	/** Whether every request the app sent has had its answer delivered. */
	public static boolean answered() {
		return !requestsPending();
	}

	/** Joins as the join form does; the app keeps the stub's session cookie. */
	public static User join(String email, String name) throws Exception {
		return join(email, name, null);
	}

	/** Joins as the Facebook join does when token is the open session's access token. */
	public static User join(String email, String name, String token) throws Exception {
		User u = new User();
		u.setEmail(email);
		u.setName(name);
		u.setPassword("secret1");
		u.setFavouriteFish(new Fish());
		u.getFavouriteFish().setId(1);
		Object[] out = new Object[1];
		return (User) send(new RegisterRequest(RuntimeEnvironment.getApplication(), u, token, r -> out[0] = r, e -> out[0] = e), out);
	}

	/** Joins and opens a drawer screen, with no Facebook session left from earlier tests. */
	public static ActivityController<MainActivity> signedIn(String email, String name, int drawerPosition) throws Exception {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		EntityCacheSession.updateCurrentUser(RuntimeEnvironment.getApplication(), join(email, name));
		ActivityController<MainActivity> c = open(MainActivity.class, null);
		((ListView) c.get().findViewById(R.id.drawer_menu_list)).performItemClick(null, drawerPosition, drawerPosition);
		idle();
		return c;
	}

	/** The stub's answer to the signed-in user for an API path. */
	public static JsonObject get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zalvitro.api.path") + path).openConnection();
		c.setRequestProperty("Cookie", "sessionid=" + SharedPreferenceHelper.getSession(RuntimeEnvironment.getApplication()));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject();
	}

	/** The stub's copy of the signed-in user. */
	public static JsonObject me() throws Exception {
		return get("user_profile/?user_id=" + EntityCacheSession.getCurrentUser(RuntimeEnvironment.getApplication()).getId()).getAsJsonObject("user");
	}

	/** Approves the app in the showing TwitterDialog; its WebView loads no pages, so the authorize page's redirect is handed over. */
	public static void authorizeTwitter() throws Exception {
		TwitterDialog dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			dialog = d instanceof TwitterDialog ? (TwitterDialog) d : dialog;
		}
		WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
		idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location")));
		TwitterDialog shown = dialog;
		idleUntil(() -> shadowOf(shown).hasBeenDismissed());
	}

	/** Puts an app on the device that answers the intent. */
	public static void installApp(Activity a, Intent intent) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.app";
		app.activityInfo.name = "Main";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	public static <T extends View> T find(View v, Class<T> type) {
		for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return type.isInstance(v) ? type.cast(v) : null;
	}

	/** The texts of the newest window, a dialog or a popup, joined. */
	public static String topWindowTexts() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		return texts(windows.get(windows.size() - 1));
	}

	static String texts(View v) {
		StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append('|').append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	public static <T extends Activity> T started(Activity from, Class<T> type) {
		return open(type, shadowOf(from).getNextStartedActivity()).get();
	}

	/** Base for the device's content providers the tests stand in for; each answers only what it overrides. */
	public static class Provider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
