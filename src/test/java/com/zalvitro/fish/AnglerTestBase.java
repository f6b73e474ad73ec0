package com.zalvitro.fish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvitro.AppTestBase;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.GsonHelper;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Anglers, catches and spots made on the stub server for the fish and spots tests; screen helpers. */
public abstract class AnglerTestBase extends AppTestBase {

	/** An account on the stub: its session cookie and user. */
	public static class Angler {
		public String session;
		JsonObject user;
	}

	/** A mark that makes this test's names unique on the shared stub. */
	public static String tag() {
		return UUID.randomUUID().toString().substring(0, 6);
	}

	/** Registers a new angler on the stub (unique e-mail). */
	public static Angler angler(String name) throws Exception {
		Angler a = new Angler();
		a.user = call(a, "register_v2", "email", UUID.randomUUID() + "@fs.example", "name", name, "password", "secret1",
				"favourite_fish_id", "1").getAsJsonObject("user");
		return a;
	}

	/** Registers an angler and signs the app in as them. */
	public static Angler signIn(String name) throws Exception {
		Angler a = angler(name);
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferenceHelper.saveSession(c, a.session);
		EntityCacheSession.updateCurrentUser(c, GsonHelper.getGsonNewInstance(c).fromJson(a.user, User.class));
		return a;
	}

	public static JsonObject addCatch(Angler a, int fish, double length, double weight, double lat, double lng) throws Exception {
		return multipart(a, "catch_create", "fish", "" + fish, "bait", "1", "date_caught", "01-02-2026T07:30:00", "latitude", "" + lat,
				"longitude", "" + lng, "length", "" + length, "weight", "" + weight, "rating", "3", "image", null);
	}

	public static JsonObject addSpot(Angler a, String name, double lat, double lng, String fishIds) throws Exception {
		return multipart(a, "spot_create", "name", name, "latitude", "" + lat, "longitude", "" + lng, "fish_ids", fishIds).getAsJsonObject("spot");
	}

	/** A form post to the stub as the angler. */
	public static JsonObject call(Angler a, String endpoint, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return send(a, endpoint, "application/x-www-form-urlencoded", body.toString());
	}

	/** A multipart post; a null value makes that part a photo file. */
	private static JsonObject multipart(Angler a, String endpoint, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append("--b\r\nContent-Disposition: form-data; name=\"").append(kv[i]).append(kv[i + 1] == null ? "\"; filename=\"c.jpg" : "")
					.append("\"\r\n\r\n").append(kv[i + 1] == null ? "jpeg" : kv[i + 1]).append("\r\n");
		}
		return send(a, endpoint, "multipart/form-data; boundary=b", body + "--b--\r\n");
	}

	private static JsonObject send(Angler a, String endpoint, String type, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.apiPath() + endpoint + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.setRequestProperty("Cookie", "sessionid=" + a.session);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		String cookie = c.getHeaderField("Set-Cookie");
		a.session = cookie == null ? a.session : cookie.replaceAll("sessionid=([^;]*).*", "$1");
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The first text of each list row shown on the activity. */
	public static List<String> rowTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			List<String> row = new ArrayList<String>();
			collectTexts(list.getChildAt(i), row);
			texts.addAll(row.subList(0, Math.min(1, row.size())));
		}
		return texts;
	}

	/** Every text of every row of the activity's list, binding each row as scrolling would. */
	public static List<String> allRows(Activity activity) {
		List<String> texts = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			collectTexts(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collectTexts(View v, List<String> out) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Runs the main looper until every API request the app sent has been answered. */
	public static void idleUntilAnswered() throws Exception {
		idleUntil(() -> {
			boolean[] pending = {false};
			VolleyHelper.getQueue(RuntimeEnvironment.getApplication()).cancelAll(r -> {
				pending[0] |= r instanceof BaseRequest;
				return false;
			});
			return !pending[0];
		});
	}

	/** Picks a mode in the action bar's dropdown menu. */
	public static void pick(Activity activity, Object mode) {
		activity.findViewById(R.id.dropdown_layout).findViewWithTag(mode).performClick();
	}

	/** Starts the activity the given one started last, as the system would. */
	public static <A extends Activity> A next(Activity from) throws Exception {
		return AnglerTestBase.<A>nextController(from).get();
	}

	@SuppressWarnings("unchecked")
	public static <A extends Activity> ActivityController<A> nextController(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<A>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	/** The drawer's fish list, then the profile of the fish in that row. */
	public static Activity openFishProfile(String name) throws Exception {
		return fishProfileScreen(name).get();
	}

	/** The profile of the fish in that row of the drawer's fish list, which is paused and stopped beneath it. */
	public static ActivityController<Activity> fishProfileScreen(String name) throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		openDrawerItem(main.get(), 2);
		tapRow(main.get(), name);
		main.pause().stop();
		return nextController(main.get());
	}

	/** Scrolls the activity's list, once it holds a row whose first text is name, until that row shows. */
	public static void scrollTo(Activity a, String name) throws Exception {
		idleUntil(() -> {
			ListView list = (ListView) a.findViewById(android.R.id.list);
			for (int i = 0; !rowTexts(a).contains(name) && list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				List<String> row = new ArrayList<String>();
				collectTexts(list.getAdapter().getView(i, null, list), row);
				if (!row.isEmpty() && row.get(0).equals(name)) {
					list.setSelection(i);
				}
			}
			return rowTexts(a).contains(name);
		});
	}

	/** Taps the list row whose first text is name, scrolling to it first. */
	public static void tapRow(Activity a, String name) throws Exception {
		scrollTo(a, name);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		int row = rowTexts(a).indexOf(name), position = list.getFirstVisiblePosition() + row;
		list.performItemClick(list.getChildAt(row), position, position);
	}

	private static int placesGiven;

	/**
	 * Puts the device at a place of its own, farther than the stub's region from other tests' spots; returns {lat, lng}.
	 * Each call takes the next point 2° of longitude east along latitude -25 (about 200 km apart); no fixed spot lies within 2° of that line.
	 */
	public static double[] somewhereAlone() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(-25);
		l.setLongitude(120 + 2 * placesGiven++);
		l.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
		return new double[] {l.getLatitude(), l.getLongitude()};
	}

	/** Taps a picker's Done button. */
	public static void done(Activity picker) {
		picker.getActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
	}

	public static void openDrawerItem(Activity main, int position) {
		((ListView) main.findViewById(R.id.drawer_menu_list)).performItemClick(null, position, position);
	}
}
