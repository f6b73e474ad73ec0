package com.zalvitro.catches;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.*;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.zalvitro.*;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.*;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.CatchesMapFragment;
import com.zalvitro.request.*;
import com.zalvitro.util.WeatherHelper;
import com.zalvitro.volley.VolleyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Signs in fresh anglers, posts catches through the app's own requests, and walks its screens. */
public abstract class CatchesTestBase extends AppTestBase {

	static final Response.ErrorListener FAIL = e -> { throw new AssertionError(e.getMessage()); };
	static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
	/** The intent of the last activity opened with open(). */
	static Intent started;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sends the app's request built around the listener and waits for its answer. */
	@SuppressWarnings("unchecked")
	static <T> T await(Function<Response.Listener<T>, Request<T>> request) throws Exception {
		Object[] out = {FAIL};
		VolleyHelper.getQueue(app()).add(request.apply(r -> out[0] = r));
		idleUntil(() -> out[0] != FAIL);
		return (T) out[0];
	}

	/** Registers a new angler (the stub sets the session cookie) and makes them the current user. */
	static User signIn(String name) throws Exception {
		User u = new User();
		u.setName(name);
		u.setEmail(name + System.nanoTime() + "@catches.example");
		u.setPassword("secret1");
		u.setFavouriteFish(new Fish());
		User me = await(l -> new RegisterRequest(app(), u, l, FAIL));
		EntityCacheSession.updateCurrentUser(app(), me);
		return me;
	}

	static File photo() throws Exception {
		File f = File.createTempFile("catch", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 75, out);
		}
		return f;
	}

	static FishCatch postCatch(int fishId, double grams, double cm, double lat, double lng) throws Exception {
		return postCatch(fishId, grams, cm, lat, lng, null);
	}

	static FishCatch postCatch(int fishId, double grams, double cm, double lat, double lng, Weather weather) throws Exception {
		return postCatch(fishId, grams, cm, lat, lng, weather, new Date());
	}

	/** Posts a catch with bait 2 (catch_create) as the signed-in angler. */
	static FishCatch postCatch(int fishId, double grams, double cm, double lat, double lng, Weather weather, Date caught) throws Exception {
		FishCatch c = new FishCatch();
		c.setFish(new Fish());
		c.getFish().setId(fishId);
		c.setBait(new Gson().fromJson("{\"id\":2}", Bait.class));
		c.setDate(caught);
		c.setWeight(grams);
		c.setLength(cm);
		c.setLatitude(lat);
		c.setLongitude(lng);
		c.setImage(photo().getAbsolutePath());
		c.setWeather(weather);
		return await(l -> new CatchRequest(app(), c, l, FAIL));
	}

	static Spot postSpot(String name, double lat, double lng) throws Exception {
		Spot s = new Spot();
		s.setName(name);
		s.setLatitude(lat);
		s.setLongitude(lng);
		return await(l -> new SpotRequest(app(), s, l, FAIL));
	}

	static Weather pastWeather(double lat, double lng) throws Exception {
		return pastWeather(new Date(), lat, lng);
	}

	/** The day's weather as the add-catch form reads it (weather_past, tide state set). */
	static Weather pastWeather(Date day, double lat, double lng) throws Exception {
		WeatherPast w = await(l -> new BaseJsonRequest<WeatherPast>(app(), WeatherPast.class, ApiHelper.getWeatherPastUrl(day, lat, lng), l, FAIL));
		w.getWeather().setTideState(WeatherHelper.getTideDirection(app(), day, w.getTides()));
		return w.getWeather();
	}

	static void deviceAt(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	static <A extends Activity> A start(Class<A> type, Intent intent) {
		ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** Starts the activity the given one started last (for result or not); the one beneath is paused and stopped. */
	@SuppressWarnings("unchecked")
	static <A extends Activity> A open(Activity from) throws Exception {
		started = shadowOf(from).getNextStartedActivity();
		controllers.get(from).pause().stop();
		return start((Class<A>) Class.forName(started.getComponent().getClassName()), started);
	}

	/** Clicks the view, then opens the activity that click started. */
	static <A extends Activity> A open(Activity from, int viewId) throws Exception {
		click(from, viewId);
		return open(from);
	}

	/** Hands the finished activity's result back to the one that opened it, which comes back. */
	static void back(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		controllers.get(to).restart();
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		controllers.get(to).resume();
		idle();
	}

	/** The person comes back to the activity beneath: it is restarted and resumed. */
	static void comeBack(Activity a) {
		controllers.get(a).restart().resume();
		idle();
	}

	/** MainActivity showing the drawer's catches screen (catches near the device). */
	static MainActivity catchesFromDrawer() {
		MainActivity main = start(MainActivity.class, null);
		shadowOf((ListView) main.findViewById(R.id.drawer_menu_list)).performItemClick(1);
		idle();
		return main;
	}

	/** The catch's screen as the drawer's catches list opens it (row 0 = latest near the device). */
	static DetailedActivity openFromList() throws Exception {
		MainActivity main = catchesFromDrawer();
		tapRow(main, 0);
		return open(main);
	}

	/** Ids of the catches the list or gallery shows, in order. */
	static List<Integer> shown(Activity a) {
		AbsListView list = a.findViewById(android.R.id.list);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((FishCatch) list.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	/** The map a catches screen shows in its map and satellite views. */
	static CatchesMapFragment catchesMap(Activity a, int contentId) {
		return (CatchesMapFragment) a.getFragmentManager().findFragmentById(contentId).getChildFragmentManager().findFragmentById(R.id.catches_content);
	}

	static boolean shows(Activity a, String text) {
		return visibleTexts(a).contains(text);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		idle();
	}

	/** Waits for the list's rows, then taps one. */
	static void tapRow(Activity a, int position) throws Exception {
		ListView list = a.findViewById(android.R.id.list);
		idleUntil(() -> list.getCount() > position);
		shadowOf(list).performItemClick(position);
	}

	/** Types into the latest dialog's field and presses its OK button. */
	static void enter(int fieldId, String text) {
		AlertDialog d = (AlertDialog) latestDialog();
		((EditText) d.findViewById(fieldId)).setText(text);
		ok(d);
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Dialog latestDialog() {
		idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return shown.get(shown.size() - 1);
	}

	static String dialogMessage() {
		return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
