package com.zalvitro.fish;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvitro.AppTestBase;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.util.GsonHelper;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/** Anglers made on the stub server for the fish and spots tests, and the app signed in as one. */
public abstract class AnglerTestBase extends AppTestBase {

	/** An account on the stub: its session cookie and id. */
	public static class Angler {
		public String session;
		public int id;
		public JsonObject user;
	}

	/** Registers a new angler on the stub (unique e-mail). */
	public static Angler angler(String name) throws Exception {
		Angler a = new Angler();
		JsonObject res = call(a, "register_v2", "email", UUID.randomUUID() + "@fs.example", "name", name,
				"password", "secret1", "favourite_fish_id", "1");
		a.user = res.getAsJsonObject("user");
		a.id = a.user.get("id").getAsInt();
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

	/** A catch by the angler: multipart catch_create with a photo. */
	public static JsonObject addCatch(Angler a, int fish, double length, double weight, double lat, double lng) throws Exception {
		return multipart(a, "catch_create", true, "fish", "" + fish, "bait", "1", "date_caught", "01-02-2026T07:30:00",
				"latitude", "" + lat, "longitude", "" + lng, "length", "" + length, "weight", "" + weight, "rating", "3");
	}

	/** A spot by the angler: multipart spot_create. */
	public static JsonObject addSpot(Angler a, String name, double lat, double lng, String fishIds) throws Exception {
		return multipart(a, "spot_create", false, "name", name, "latitude", "" + lat, "longitude", "" + lng,
				"fish_ids", fishIds).getAsJsonObject("spot");
	}

	public static JsonObject call(Angler a, String endpoint, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return send(a, endpoint, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject multipart(Angler a, String endpoint, boolean image, String... kv) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < kv.length; i += 2) {
			out.write(("--b\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		if (image) {
			out.write("--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"c.jpg\"\r\n\r\njpeg\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write("--b--\r\n".getBytes(StandardCharsets.UTF_8));
		return send(a, endpoint, "multipart/form-data; boundary=b", out.toByteArray());
	}

	private static JsonObject send(Angler a, String endpoint, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.apiPath() + endpoint + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (a.session != null) {
			c.setRequestProperty("Cookie", "sessionid=" + a.session);
		}
		try (OutputStream os = c.getOutputStream()) {
			os.write(body);
		}
		String cookie = c.getHeaderField("Set-Cookie");
		if (cookie != null) {
			a.session = cookie.replaceAll("sessionid=([^;]*).*", "$1");
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** The texts of the list rows shown on the activity (its android.R.id.list). */
	public static java.util.List<String> rowTexts(Activity activity) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			java.util.List<String> row = new java.util.ArrayList<String>();
			collectTexts(list.getChildAt(i), row);
			if (!row.isEmpty()) {
				texts.add(row.get(0));
			}
		}
		return texts;
	}

	/** The texts of every row of the activity's list, binding each row as scrolling would. */
	public static java.util.List<String> allRows(Activity activity) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			collectTexts(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collectTexts(View v, java.util.List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
			out.add(((android.widget.TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
			}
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
	public static <A extends Activity> org.robolectric.android.controller.ActivityController<A> nextController(Activity from) throws Exception {
		android.content.Intent i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		return org.robolectric.Robolectric.buildActivity((Class<A>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	/** The main screen's fish list, then the profile of the fish in that row, as a user taps them. */
	public static Activity openFishProfile(String name) throws Exception {
		Activity main = org.robolectric.Robolectric.buildActivity(com.zalvitro.MainActivity.class).setup().get();
		openDrawerItem(main, 2);
		idleUntil(() -> rowTexts(main).contains(name));
		tapRow(main, name);
		return next(main);
	}

	/** Taps the shown list row whose first text is name. */
	public static void tapRow(Activity a, String name) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		int row = rowTexts(a).indexOf(name);
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** Puts the device at a place only this test uses, far from every other spot: returns {lat, lng}. */
	public static double[] somewhereAlone() {
		double[] at = {-20 - Math.random() * 10, 125 + Math.random() * 10};
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(at[0]);
		l.setLongitude(at[1]);
		l.setTime(System.currentTimeMillis());
		Context c = RuntimeEnvironment.getApplication();
		org.robolectric.Shadows.shadowOf(c.getSystemService(android.location.LocationManager.class)).simulateLocation(l);
		return at;
	}

	/** Taps drawer item position on the main screen. */
	public static void openDrawerItem(Activity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.drawer_menu_list);
		list.performItemClick((View) null, position, position);
	}
}
