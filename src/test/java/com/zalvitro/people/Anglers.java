package com.zalvitro.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.zalvitro.*;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.util.*;
import com.zalvitro.widget.DropdownMenu;

import java.io.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.MainPeopleCalls;

/** Base for tests with anglers made at the stub server, the app signed in as one, and what its screens show. */
public abstract class Anglers extends AppTestBase {

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers an angler with a unique e-mail; the reply holds "session" and "user". */
	public static JsonObject join(String name) throws Exception {
		String email = name.replace(' ', '.') + "-" + System.nanoTime() + "@anglers.example";
		return call(null, "register_v2", "email", email, "name", name, "password", "secret1");
	}

	public static int id(JsonObject angler) {
		return angler.getAsJsonObject("user").get("id").getAsInt();
	}

	public static JsonObject call(JsonObject as, String endpoint, Object... kv) throws Exception {
		return MainPeopleCalls.call(server, as == null ? null : as.get("session").getAsString(), endpoint, kv);
	}

	public static JsonObject stored(JsonObject angler) {
		return MainPeopleCalls.stored(server, id(angler));
	}

	public static void follow(JsonObject who, JsonObject whom) throws Exception {
		call(who, "user_follow", "user_id", id(whom));
	}

	public static boolean follows(JsonObject who, JsonObject whom) throws Exception {
		return call(who, "user_profile", "user_id", id(whom)).getAsJsonObject("user").get("is_following").getAsBoolean();
	}

	/** A catch now at the given place; returns its id. */
	public static int caught(JsonObject who, int fish, double weight, double length, String comment, double lat, double lon) throws Exception {
		return call(who, "catch_create", "fish", fish, "bait", 1, "date_caught", new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss").format(System.currentTimeMillis()),
				"latitude", lat, "longitude", lon, "weight", weight, "length", length, "comment", comment, "image", "").get("id").getAsInt();
	}

	/** The app signed in as this angler, as after a login: session saved, current user cached. */
	public static void signIn(JsonObject angler) {
		SharedPreferenceHelper.saveSession(app(), angler.get("session").getAsString());
		EntityCacheSession.clear();
		EntityCacheSession.updateCurrentUser(app(), user(angler));
	}

	public static User user(JsonObject angler) {
		return GsonHelper.getGsonNewInstance(app()).fromJson(angler.get("user"), User.class);
	}

	public static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Checks that a DetailedActivity or SearchActivity launch intent opens this fragment; returns its argument under key. */
	@SuppressWarnings("unchecked")
	public static <T> T opens(Intent intent, Class<?> fragment, String key) {
		assertEquals(fragment.getName(), intent.getStringExtra("fragment"));
		return (T) intent.getBundleExtra("args").get(key);
	}

	/** Lets a drawer closing end, drags it open from the left edge as a finger does, and lets it settle. */
	public static void swipeDrawerOpen(MainActivity main) {
		View drawer = main.findViewById(R.id.drawer_layout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		long t = SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 300, 0));
		for (int x = 20; x <= 400; x += 40) drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 400, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
	}

	/** Picks "choose from gallery" in the shown picture picker, and the gallery returns a small PNG file. */
	public static void pickPicture(Activity activity) throws Exception {
		dialog(activity, "ImagePickerDialog").getListView().performItemClick(null, 0, 0);
		File picture = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	public static AlertDialog dialog(Activity activity, String tag) {
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The names in a people list as its rows show them (drawing the loading row asks for the next page). */
	public static List<String> names(Activity activity) {
		List<String> names = new ArrayList<>();
		ListView list = list(activity);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.people_name);
			if (name != null) names.add(name.getText().toString());
		}
		return names;
	}

	public static View row(Activity activity, String name) {
		return list(activity).getAdapter().getView(names(activity).indexOf(name), null, list(activity));
	}

	/** Sets the follow box on the named row, again while a previous follow request still runs, until the stub agrees. */
	public static void followBox(Activity activity, String name, JsonObject who, JsonObject whom, boolean on) throws Exception {
		idleUntil(() -> {
			((CheckBox) row(activity, name).findViewById(R.id.people_favorite)).setChecked(on);
			return follows(who, whom) == on;
		});
	}

	/** Taps the screen's search action and types the query into the search screen it opens. */
	public static SearchActivity search(Activity from, int action, String query) {
		shadowOf(from).clickMenuItem(action);
		SearchActivity search = start(SearchActivity.class, shadowOf(from).getNextStartedActivity());
		((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
		return search;
	}

	/** Opens the action bar's dropdown and picks the item. */
	public static void pick(Activity activity, DropdownMenu.DropDownItem item) throws Exception {
		idleUntil(() -> true);
		activity.getActionBar().getCustomView().performClick();
		activity.findViewById(R.id.dropdown_layout).findViewWithTag(item).performClick();
	}
}
