/*
 * Drives the app's own Volley requests and screens from tests against the stub server. It builds
 * User and FishCatch entities from small JSON snippets with the app's Gson, adds each request to
 * the shared queue and idles the main looper until a listener fills an AtomicReference. signIn
 * stores the registered user as the current one, so it comes before enter and follows. reported
 * reads the stub's recorded catches by reflection, and fillAndSave answers the catch form's
 * pickers directly through onActivityResult before pressing save. rowWith and shows find on-screen
 * text by a depth-first walk of the view tree.
 */
package com.zalvitro.challenges;

import static com.zalvitro.AppTestBase.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Bait;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.User;
import com.zalvitro.entity.UserProfile;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.CatchRequest;
import com.zalvitro.request.RegisterRequest;
import com.zalvitro.request.UserProfileRequest;
import com.zalvitro.util.GsonHelper;
import com.zalvitro.volley.VolleyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/** Test steps: anglers registered and signed in through the app's own requests, their catches, rows on screen. */
public final class Steps {

	static Context app() { return RuntimeEnvironment.getApplication(); }

	/** Registers a fresh angler with RegisterRequest and makes it the signed-in user. */
	public static User signIn(String name) throws Exception {
		User u = new User();
		u.setName(name);
		// The e-mail is derived from the name plus nanoTime, e.g. "Ann Lee" gives "ann.lee"
		// followed by digits and "@example.com", so repeated sign-ins with one name get distinct
		// accounts.
		u.setEmail(name.replace(' ', '.').toLowerCase() + System.nanoTime() + "@example.com");
		u.setPassword("secret1");
		// Only the id is set; every other Fish field keeps whatever Gson leaves for absent keys.
		u.setFavouriteFish(parse("{\"id\":1}", Fish.class));
		// Success and error listeners write the same reference; send tells them apart with
		// instanceof Exception.
		AtomicReference<Object> out = new AtomicReference<>();
		// The cast runs only on success, because send throws the error first.
		User me = (User) send(new RegisterRequest(app(), u, out::set, out::set), out);
		// Stores the new angler as the current user for later requests and screens.
		EntityCacheSession.updateCurrentUser(app(), me);
		return me;
	}

	/** Enters a catch for the signed-in angler with CatchRequest (flag 0 tournament, 1 challenge). */
	public static FishCatch enter(int flag, int id, int fish, double length, Date date, double lat, double lon) throws Exception {
		FishCatch c = new FishCatch();
		c.setFish(parse("{\"id\":" + fish + "}", Fish.class));
		c.setBait(parse("{\"id\":1}", Bait.class));
		c.setLength(length);
		c.setWeight(2);
		c.setDate(date);
		c.setLatitude(lat);
		c.setLongitude(lon);
		// Every call rewrites the same fish.png in the cache dir and passes its path as the image.
		c.setImage(photo().getPath());
		AtomicReference<Object> out = new AtomicReference<>();
		return (FishCatch) send(new CatchRequest(app(), c, flag, id, out::set, out::set), out);
	}

	/** Whether the signed-in angler follows the user, as the stub's profile of that user says. */
	public static boolean follows(int userId) throws Exception {
		AtomicReference<Object> out = new AtomicReference<>();
		return ((UserProfile) send(new UserProfileRequest(userId, app(), out::set, out::set), out)).getUser().isFollowing();
	}

	/** Whether the stub has recorded a report of the catch picture at the address. */
	public static boolean reported(stubserver.StubServer server, String imageUrl) throws Exception {
		// Two reflective lookups: the private "api" field of StubServer, then "catches" on the
		// declared type of that field.
		java.lang.reflect.Field api = stubserver.StubServer.class.getDeclaredField("api"), catches = api.getType().getDeclaredField("catches");
		api.setAccessible(true);
		catches.setAccessible(true);
		// Holds the api object's monitor while walking its list; each entry is a JsonObject, and
		// the first whose image string matches decides the answer by whether it has a "reported"
		// key.
		synchronized (api.get(server)) {
			for (Object c : (java.util.List<?>) catches.get(api.get(server)))
				if (imageUrl.equals(((com.google.gson.JsonObject) c).get("image").getAsString())) return ((com.google.gson.JsonObject) c).has("reported");
		}
		// No catch with that image address.
		return false;
	}

	/** Answers the open catch form's pickers (photo, fish, bait, weight, length, place) and saves it. */
	public static void fillAndSave(PickerActivity picker, int fish, double length, double lat, double lon) throws Exception {
		final Fragment form = picker.getFragmentManager().findFragmentById(R.id.activity_content);
		// Request code 1002 hands the form a file URI of the generated photo; the form writes it
		// out as new_catch_picture.jpg, and the next wait needs that file to exist and be
		// non-empty before the other answers are sent.
		form.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		final File tmp = new File(picker.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "new_catch_picture.jpg");
		idleUntil(() -> tmp.exists() && tmp.length() > 0);
		// Codes 3001 to 3007 carry fish, bait, weight, length and place in the extras the form
		// reads; weight is fixed at 2.0.
		form.onActivityResult(3001, Activity.RESULT_OK, new Intent().putExtra("picker_result", parse("{\"id\":" + fish + ",\"new_name\":\"F\"}", Fish.class)));
		form.onActivityResult(3002, Activity.RESULT_OK, new Intent().putExtra("picker_result", parse("{\"id\":1}", Bait.class)));
		form.onActivityResult(3003, Activity.RESULT_OK, new Intent().putExtra("weight_result", 2.0));
		form.onActivityResult(3004, Activity.RESULT_OK, new Intent().putExtra("length_result", length));
		form.onActivityResult(3007, Activity.RESULT_OK, new Intent().putExtra("picker_result_1", lat).putExtra("picker_result_2", lon));
		idleUntil(() -> true);
		shadowOf(picker).clickMenuItem(R.id.action_add_catch);
		// The picker finishing is taken as the sign that the save went through.
		idleUntil(picker::isFinishing);
	}

	/**
	 * A Gson instance from GsonHelper maps JSON keys the way the app's own parsing does.
	 */
	static <T> T parse(String json, Class<T> type) {
		Gson g = GsonHelper.getGsonNewInstance(app());
		return g.fromJson(json, type);
	}

	static File photo() throws Exception {
		File f = new File(app().getCacheDir(), "fish.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a blank 64 by 48 ARGB bitmap as PNG; PNG is lossless, so the quality of 100
			// has no effect.
			android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Sends the request and waits for its answer: the parsed response, or the error thrown. */
	static Object send(com.android.volley.Request<?> r, AtomicReference<Object> out) throws Exception {
		VolleyHelper.getQueue(app()).add(r);
		// Ends only once a listener stores something non-null; a listener that delivered null
		// would never end the wait.
		idleUntil(() -> out.get() != null);
		if (out.get() instanceof Exception) throw (Exception) out.get();
		return out.get();
	}
	/** The row (direct child of the list) showing the text, or null. */
	public static android.view.View rowWith(android.view.ViewGroup list, String text) {
		// Only direct children are returned, but each is searched all the way down by shows.
		for (int i = 0; i < list.getChildCount(); i++)
			if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
		return null;
	}

	static boolean shows(android.view.View v, String text) {
		// Needs an exact match of the whole text, not a substring.
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}
}
