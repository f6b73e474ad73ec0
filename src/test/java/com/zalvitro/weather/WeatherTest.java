/*
 * Robolectric tests that drive the weather screen, its picker of saved places and the place search
 * against the server, and compare what the screens show with what the server returns through the
 * app's own request classes. The screen helpers open activities, click rows and menu items, and
 * hand each activity result back by hand with receiveResult, because nothing else delivers it
 * here. The server helpers sign in, create spots, save places and fetch JSON through Answer, on
 * the same Volley queue the app uses. Each test signs in first and, except the one about a missing
 * location, sets the device position with here before opening the weather screen. Expected values
 * such as sunrise times and day labels are worked out at run time rather than written in, so the
 * assertions hold on any day.
 */
package com.zalvitro.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.AppTestBase;
import com.zalvitro.MainActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.SearchActivity;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.WeatherAndTides;
import com.zalvitro.entity.WeatherLocation;
import com.zalvitro.entity.WeatherLocationPage;
import com.zalvitro.entity.WeatherPast;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.NewWeatherLocationRequest;
import com.zalvitro.request.RegisterRequest;
import com.zalvitro.request.SpotRequest;
import com.zalvitro.util.WeatherHelper;
import com.zalvitro.volley.VolleyHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Weather for near me or a saved place, and the list of weather places: pick, add, remove. */
public class WeatherTest extends AppTestBase {

	/**
	 * The title the search screen gives the Sydney Harbour place; search and the picker's row
	 * checks match on this exact text.
	 */
	static final String PLACE = "Sydney Harbour, New South Wales, AU, 2000";

	@Test
	public void nearMeShowsTodayAndTheNextDays() throws Exception {
		// signIn registers a fresh user, so the user starts with no saved places, and the picker
		// holds only Near me until places are added.
		signIn();
		// The device position must be set before the weather screen opens, because Near me is
		// reckoned from it, and sunrise is fetched for the same coordinates.
		here(-33.86, 151.21);
		MainActivity main = openWeather();
		List<String> texts = visibleTexts(main);
		assertTrue(texts.contains("Near me"));
		assertTrue(texts.contains(sunrise(-33.86, 151.21)));
		// A temperature such as "23°" or "-4°".
		assertTrue(texts.stream().anyMatch(t -> t.matches("-?\\d+°")));
		assertTrue(texts.contains("High") && texts.contains("Low"));
		// Wind as one of the eight compass points and a speed, for example "SW 15 km/h".
		assertTrue(texts.stream().anyMatch(t -> t.matches("(N|NE|E|SE|S|SW|W|NW) \\d+ km/h")));
		// The labels are built in UTC+10, the same zone in which the server counts days for these
		// Sydney coordinates.
		assertTrue(texts.contains(day(1)) && texts.contains(day(3)));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Page 2 shows later days, and the page's rows appear only after the main looper runs, so
		// the test waits for them.
		idleUntil(() -> visibleTexts(main).contains(day(6)));
		assertTrue(visibleTexts(main).contains(day(4)));
	}

	@Test
	public void pickedLocationIsSavedAndLoaded() throws Exception {
		signIn();
		here(-37.8, 144.96);
		// The random suffix keeps the name unique across runs, so pick finds exactly this row by
		// its title.
		Spot spot = newSpot("Pick Jetty " + UUID.randomUUID(), -33.6, 151.3);
		// The spot is saved by its id with isSpot true, and the second place is saved by a map
		// location id with isSpot false.
		add(spot.getId(), true);
		add(1, false);
		MainActivity main = openWeather();
		pick(main, spot.getName());
		assertTrue(visibleTexts(main).containsAll(Arrays.asList(spot.getName(), sunrise(-33.6, 151.3))));
		pick(main, PLACE);
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("Sydney Harbour", sunrise(-33.85, 151.22))));
		// A new activity shows the last picked place, so the choice outlives the activity that
		// made it.
		MainActivity again = openWeather();
		assertTrue(visibleTexts(again).containsAll(Arrays.asList("Sydney Harbour", sunrise(-33.85, 151.22))));
		// Near me goes back to the simulated position, not to the last saved place.
		pick(again, "Near me");
		assertTrue(visibleTexts(again).containsAll(Arrays.asList("Near me", sunrise(-37.8, 144.96))));
	}

	@Test
	public void addSpotAndPlaceFromSearch() throws Exception {
		signIn();
		here(-33.86, 151.21);
		Spot spot = newSpot("Harbour Steps " + UUID.randomUUID(), -33.86, 151.2);
		PickerActivity picker = openList(openWeather());
		// For a spot, the query and the row to tap are the same text.
		search(picker, spot.getName(), spot.getName());
		search(picker, "Sydney Harbour", PLACE);
		List<String> rows = rows(picker);
		// Near me is always the first row, ahead of the saved places.
		assertEquals("Near me", rows.get(0));
		assertEquals("Sydney Harbour", rows.get(1));
		assertEquals(spot.getName(), rows.get(2));
		List<WeatherLocation> saved = saved();
		// The fresh user from signIn has only the two places added here.
		assertEquals(2, saved.size());
		assertEquals(spot.getId(), saved.get(0).getSpot().getId());
		assertEquals("Sydney Harbour", saved.get(1).getMapLocation().getPlaceName());
	}

	@Test
	public void removeWithLongPress() throws Exception {
		signIn();
		here(-12.46, 130.84);
		add(1, false);
		add(9, false);
		PickerActivity picker = openList(openWeather());
		// Row 1 is the first saved place, because row 0 is Near me.
		longPress(picker, 1);
		assertEquals(2, rows(picker).size());
		assertFalse(rows(picker).contains(PLACE));
		assertEquals("Darwin Harbour", saved().get(0).getMapLocation().getPlaceName());
		assertEquals(1, saved().size());
		// "Near me" is no saved place: a long press on it opens no dialog and sends nothing.
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The latest dialog is kept so that assertSame can prove the long press opened no new one.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(requestsPending());
		assertEquals(2, rows(picker).size());
		assertEquals(1, saved().size());
	}

	@Test
	public void placeAddedBeforeTheListLoadedShowsOnReturn() throws Exception {
		signIn();
		here(-33.86, 151.21);
		MainActivity main = openWeather();
		shadowOf(main).clickMenuItem(R.id.action_weather_location);
		// A slow network: the list's loads are still queued when the user goes on to add a place.
		VolleyHelper.getQueue(main).stop();
		ActivityController<PickerActivity> list = Robolectric.buildActivity(PickerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// The picker is stopped before the queue restarts, so its loads are answered while it is
		// in the background.
		list.pause().stop();
		VolleyHelper.getQueue(main).start();
		search(list.get(), "Sydney Harbour", PLACE);
		// Returning to the picker must show the place that was added after the stalled loads.
		list.restart().resume();
		idleUntil(() -> rows(list.get()).contains(PLACE));
		assertEquals("Near me", rows(list.get()).get(0));
	}

	@Test
	public void weatherShowsAgainAfterBackFromTheListAndAfterReopening() throws Exception {
		signIn();
		here(-27.47, 153.03);
		// The controller is kept so the test can drive the activity's lifecycle by hand, as the
		// system would around another activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		drawer(main, 6);
		idleUntil(() -> shown(main));
		shadowOf(main).clickMenuItem(R.id.action_weather_location);
		Intent intent = shadowOf(main).getNextStartedActivity();
		controller.pause().stop();
		ActivityController<PickerActivity> list = Robolectric.buildActivity(PickerActivity.class, intent).setup();
		// Back leaves the picker without a pick, so its result carries no chosen place.
		list.get().onBackPressed();
		list.pause().stop().destroy();
		controller.restart();
		// The result is delivered between restart and resume, in the order Android uses for a
		// returning activity.
		shadowOf(main).receiveResult(intent, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
		controller.resume();
		idleUntil(() -> shown(main));
		assertTrue(visibleTexts(main).contains(sunrise(-27.47, 153.03)));
		// A second full stop and restart must still show the weather.
		controller.pause().stop().restart().resume();
		idleUntil(() -> shown(main));
		assertTrue(visibleTexts(main).contains(sunrise(-27.47, 153.03)));
	}

	@Test
	public void noDeviceLocationSaysNotFound() throws Exception {
		signIn();
		// No location is simulated here, so Near me has nothing to look up.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drawer(main, 6);
		idleUntil(() -> visibleTexts(main).contains("No weather found for this location"));
		// The pager gets no adapter when there is no weather to show.
		assertEquals(null, ((ViewPager) main.findViewById(R.id.pager)).getAdapter());
	}

	@Test
	public void pastWeatherHasTheDaysMoonAndTideDirection() throws Exception {
		signIn();
		// A day 20 days back, counted in milliseconds as a long.
		Date day = new Date(System.currentTimeMillis() - 20L * 24 * 3600 * 1000);
		WeatherPast past = fetch(WeatherPast.class, ApiHelper.getWeatherPastUrl(day, -12.46, 130.84));
		// A resource id of 0 would mean no image matched the moon phase.
		assertTrue(WeatherHelper.getMoonPhaseNameBasedImageRes(past.getWeather().getMoonPhase()) != 0);
		// one reading of the day, with the day's sun and moon times
		assertTrue(past.getWeather().getAstronomy().getSunrise().endsWith("AM"));
		// Tide times arrive as UTC digits, from year to minute.
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmm");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		Context c = RuntimeEnvironment.getApplication();
		// The loop starts at the second tide, so each minute it checks has an earlier tide in the
		// list.
		for (int i = 1; i < past.getTides().size(); i++) {
			Date before = new Date(utc.parse(past.getTides().get(i).getUtcAt()).getTime() - 60000);
			// A minute before a High tide the water is rising. For a High at 06:30 UTC, the time
			// passed is 06:29, and the expected text is "coming in".
			boolean rising = "High".equals(past.getTides().get(i).getState());
			assertEquals(c.getString(rising ? R.string.weather_tide_coming_in : R.string.weather_tide_going_out),
					WeatherHelper.getTideDirection(c, before, past.getTides()));
		}
	}

	// ---- the app's screens

	static MainActivity openWeather() throws Exception {
		// setup runs create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drawer row 6 opens the weather screen; every test here uses it.
		drawer(main, 6);
		idleUntil(() -> shown(main));
		return main;
	}

	static void drawer(MainActivity main, int position) throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.drawer_menu_list);
		menu.performItemClick(menu.getChildAt(position), position, position);
		// The click swaps the screen's content, so the helper waits until the pager view exists.
		idleUntil(() -> main.findViewById(R.id.pager) != null);
	}

	static PickerActivity openList(MainActivity main) throws Exception {
		shadowOf(main).clickMenuItem(R.id.action_weather_location);
		Intent intent = shadowOf(main).getNextStartedActivity();
		PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
		// The list loads twice (on create, and on resume while still empty): both answers arrive.
		idleUntil(() -> rows(picker).size() > 0 && !requestsPending());
		return picker;
	}

	/** Picks the row with the given title and hands the choice back to the weather screen. */
	static void pick(MainActivity main, String title) throws Exception {
		PickerActivity picker = openList(main);
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The title must be on a laid-out row; indexOf gives -1 otherwise, and the click then has
		// no row.
		int row = rows(picker).indexOf(title);
		list.performItemClick(list.getChildAt(row), row, row);
		// Choosing a row finishes the picker with its result.
		assertTrue(picker.isFinishing());
		// Robolectric does not hand the result back on its own, so the helper delivers the
		// picker's result to the weather screen.
		shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idleUntil(() -> shown(main));
	}

	/** The weather pages are shown: the pager has its adapter and is visible again after a load. */
	static boolean shown(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The pager must have its adapter and be visible, because it can hold an adapter while
		// hidden during a reload.
		return pager.getAdapter() != null && pager.getVisibility() == View.VISIBLE;
	}

	/** Adds a place through the search screen: types the query and taps the row shown. */
	static void search(PickerActivity picker, String query, String result) throws Exception {
		shadowOf(picker).clickMenuItem(R.id.action_new_weather_location);
		Intent intent = shadowOf(picker).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		idleUntil(() -> list.getChildCount() > 0);
		int row = texts(list).indexOf(result);
		list.performItemClick(list.getChildAt(row), row, row);
		idleUntil(search::isFinishing);
		shadowOf(picker).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Running the main looper lets the picker act on the result before the test reads its
		// rows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A long press on a row, then Remove in the dialog it opens. */
	static void longPress(PickerActivity picker, int row) throws Exception {
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The helper counts rows before the removal, so a change in count shows the server's
		// answer has arrived.
		int before = list.getAdapter().getCount();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		// Item 0 of the dialog is Remove.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The server's answer either takes the row off or shows its refusal.
		idleUntil(() -> list.getAdapter().getCount() != before
				|| picker.getFragmentManager().findFragmentByTag("ErrorDialog") != null);
	}

	static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A missing list gives an empty list instead of a crash, so idleUntil can poll rows before
		// layout.
		return list == null ? new ArrayList<String>() : texts(list);
	}

	static List<String> texts(ListView list) {
		// A frame passes, so the list lays out the rows its adapter changed.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		List<String> texts = new ArrayList<String>();
		// Only child views are read, so rows scrolled off screen are not counted.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(title(list.getChildAt(i)));
		}
		return texts;
	}

	/** A row's first text. */
	static String title(View v) {
		// The search is depth-first: a TextView gives its text, and a ViewGroup gives its first
		// child with non-empty text, or null when none has any.
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = title(((ViewGroup) v).getChildAt(i));
			if (t != null && !t.isEmpty()) return t;
		}
		return null;
	}

	/** Today's sunrise at a place, as the server reckons it. */
	static String sunrise(double lat, double lon) throws Exception {
		WeatherAndTides w = fetch(WeatherAndTides.class, ApiHelper.getWeatherLocationInfoUrl(lat, lon, -1));
		// The first forecast day's first astronomy entry is today's.
		return w.getForecast().getForecastWeather().get(0).getAstronomies().get(0).getSunrise();
	}

	/** A day's label, counted in Sydney's solar zone (UTC+10), where the server reckons that place's days. */
	static String day(int ahead) {
		// The label is a short weekday, then the day and month numbers without padding.
		SimpleDateFormat format = new SimpleDateFormat("EEE d/M", Locale.getDefault());
		format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+10"));
		// The 24L makes the sum long: in int, 25 days of 86,400,000 ms each would exceed 2^31 and
		// wrap.
		return format.format(new Date(System.currentTimeMillis() + ahead * 24L * 3600 * 1000));
	}

	static void here(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		// The fix carries the current time, so it is not treated as old.
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	// ---- server state through the app's own requests

	/** Registers a new angler; the app keeps the session cookie. */
	static void signIn() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		User u = new User();
		// A random email lets each run register a new user.
		u.setEmail("w" + UUID.randomUUID() + "@weather.example");
		u.setName("Wendy Weather");
		u.setPassword("secret1");
		u.setFavouriteFish(new Fish());
		Answer<User> a = new Answer<User>();
		// The registered user becomes the current user, which saved() reads to build its URL.
		EntityCacheSession.updateCurrentUser(c, a.await(new RegisterRequest(c, u, a, a)));
	}

	static Spot newSpot(String name, double lat, double lon) throws Exception {
		Spot spot = new Spot();
		spot.setName(name);
		spot.setLatitude(lat);
		spot.setLongitude(lon);
		Answer<Spot> a = new Answer<Spot>();
		return a.await(new SpotRequest(RuntimeEnvironment.getApplication(), spot, a, a));
	}

	/**
	 * isSpot decides whether id names a spot or a map location.
	 */
	static void add(int id, boolean isSpot) throws Exception {
		Answer<WeatherLocation> a = new Answer<WeatherLocation>();
		a.await(new NewWeatherLocationRequest(RuntimeEnvironment.getApplication(), id, isSpot, a, a));
	}

	static List<WeatherLocation> saved() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The list is fetched from the server, not from the app's cache.
		return fetch(WeatherLocationPage.class, ApiHelper.getWeatherLocations(EntityCacheSession.getCurrentUser(c))).getItems();
	}

	static <T> T fetch(Class<T> type, String url) throws Exception {
		Answer<T> a = new Answer<T>();
		return a.await(new BaseJsonRequest<T>(RuntimeEnvironment.getApplication(), type, url, a, a));
	}

	/** Collects the answer of one of the app's requests. */
	static class Answer<T> implements Response.Listener<T>, Response.ErrorListener {
		T value;
		VolleyError error;
		/**
		 * Either callback sets done, which is what await waits for.
		 */
		boolean done;

		public void onResponse(T response) { value = response; done = true; }

		public void onErrorResponse(VolleyError e) { error = e; done = true; }

		T await(Request<T> request) throws Exception {
			// The request goes on the app's own queue, so stopping that queue, as one test does,
			// also holds these requests.
			VolleyHelper.getQueue(RuntimeEnvironment.getApplication()).add(request);
			idleUntil(() -> done);
			// An error response fails the test with the server's message instead of returning
			// null.
			if (error != null) throw new AssertionError(error.getMessage());
			return value;
		}
	}
}
