package com.zalvitro.catches;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.zalvitro.AppTestBase;
import com.zalvitro.DetailedActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Bait;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.User;
import com.zalvitro.entity.Weather;
import com.zalvitro.entity.WeatherPast;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.CatchRequest;
import com.zalvitro.request.RegisterRequest;
import com.zalvitro.util.WeatherHelper;
import com.zalvitro.volley.VolleyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Signs in a fresh angler and posts catches through the app's own requests. */
public abstract class CatchesTestBase extends AppTestBase {

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static final Response.ErrorListener FAIL = e -> { throw new AssertionError(e.getMessage()); };

	/** Sends the app's request built around the listener and waits for its answer. */
	@SuppressWarnings("unchecked")
	protected static <T> T await(Function<Response.Listener<T>, Request<T>> request) throws Exception {
		final Object[] out = {FAIL};
		VolleyHelper.getQueue(app()).add(request.apply(r -> out[0] = r));
		idleUntil(() -> out[0] != FAIL);
		return (T) out[0];
	}

	/** Registers a new angler via RegisterRequest (the stub sets the session cookie) and makes them current. */
	protected static User signIn(String name) throws Exception {
		User u = new User();
		u.setName(name);
		u.setEmail(name + System.nanoTime() + "@catches.example");
		u.setPassword("secret1");
		Fish fav = new Fish();
		fav.setId(1);
		u.setFavouriteFish(fav);
		User me = await(l -> new RegisterRequest(app(), u, l, FAIL));
		EntityCacheSession.updateCurrentUser(app(), me);
		return me;
	}

	/** A JPEG file standing for a photo. */
	protected static File photo() throws Exception {
		File f = File.createTempFile("catch", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 75, out);
		}
		return f;
	}

	protected static FishCatch postCatch(int fishId, double grams, double cm, double lat, double lng) throws Exception {
		return postCatch(fishId, grams, cm, lat, lng, null);
	}

	/** Posts a catch (catch_create) as the signed-in angler. */
	protected static FishCatch postCatch(int fishId, double grams, double cm, double lat, double lng, Weather weather) throws Exception {
		FishCatch c = new FishCatch();
		Fish fish = new Fish();
		fish.setId(fishId);
		c.setFish(fish);
		c.setBait(new Gson().fromJson("{\"id\":2}", Bait.class));
		c.setDate(new Date());
		c.setWeight(grams);
		c.setLength(cm);
		c.setLatitude(lat);
		c.setLongitude(lng);
		c.setImage(photo().getAbsolutePath());
		c.setWeather(weather);
		return await(l -> new CatchRequest(app(), c, l, FAIL));
	}

	/** Today's weather as the add-catch form reads it (weather_past, tide state set). */
	protected static Weather pastWeather(double lat, double lng) throws Exception {
		Date now = new Date();
		WeatherPast w = await(l -> new BaseJsonRequest<WeatherPast>(app(), WeatherPast.class, ApiHelper.getWeatherPastUrl(now, lat, lng), l, FAIL));
		w.getWeather().setTideState(WeatherHelper.getTideDirection(app(), now, w.getTides()));
		return w.getWeather();
	}

	protected static void deviceAt(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	/** The intent of the last activity opened with open(). */
	protected static Intent started;

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	/** Starts the activity the given one started last (for result or not). */
	@SuppressWarnings("unchecked")
	protected static <A extends Activity> A open(Activity from) throws Exception {
		started = shadowOf(from).getNextStartedActivity();
		ActivityController<A> c = Robolectric.buildActivity((Class<A>) Class.forName(started.getComponent().getClassName()), started).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** MainActivity showing the drawer's catches screen (catches near the device). */
	protected static MainActivity catchesFromDrawer() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.put(c.get(), c);
		shadowOf((ListView) c.get().findViewById(R.id.drawer_menu_list)).performItemClick(1);
		idle();
		return c.get();
	}

	/** The catch's screen as the drawer's catches list opens it (row 0 = latest near the device). */
	protected static DetailedActivity openFromList() throws Exception {
		MainActivity main = catchesFromDrawer();
		tapRow(main, android.R.id.list, 0);
		return open(main);
	}

	/** The person comes back to an activity opened with open(): it is paused and resumed. */
	protected static void comeBack(Activity a) {
		controllers.get(a).pause().resume();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and lets the main looper run. */
	protected static void click(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		idle();
	}

	/** Clicks the view, then opens the activity that click started. */
	protected static <A extends Activity> A open(Activity from, int viewId) throws Exception {
		click(from, viewId);
		return open(from);
	}

	/** Hands the finished activity's result back to the one that opened it. */
	protected static void back(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Waits for the list's rows, then taps one. */
	protected static void tapRow(Activity a, int listId, int position) throws Exception {
		ListView list = a.findViewById(listId);
		idleUntil(() -> list.getCount() > position);
		shadowOf(list).performItemClick(position);
	}

	/** Types into the latest dialog's field and presses its OK button. */
	protected static void enter(int fieldId, String text) {
		AlertDialog d = (AlertDialog) latestDialog();
		((EditText) d.findViewById(fieldId)).setText(text);
		ok(d);
	}

	protected static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The dialog shown last. */
	protected static Dialog latestDialog() {
		idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return shown.get(shown.size() - 1);
	}

	protected static String dialogMessage() {
		idle();
		return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
