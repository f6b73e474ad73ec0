package com.zalvitro.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.AppTestBase;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.User;
import com.zalvitro.request.RegisterRequest;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts activities the way the app does and talks to the stub through the app's own requests. */
public abstract class AuthTestBase extends AppTestBase {

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Receives one answer of a request. */
	static class Answer<T> implements Response.Listener<T>, Response.ErrorListener {
		Object value;
		boolean answered;

		@Override
		public void onResponse(T response) {
			value = response;
			answered = true;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			value = error;
			answered = true;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String newEmail() {
		return "auth" + System.nanoTime() + "@example.com";
	}

	/** Sends the request through the app's queue and waits for its answer (the value or the VolleyError). */
	static Object send(final Answer<?> answer, Request<?> request) throws Exception {
		VolleyHelper.getQueue(app()).add(request);
		idleUntil(() -> answer.answered);
		return answer.value;
	}

	/** A user joined through the stub with RegisterRequest; the answer's session cookie is stored. */
	static User register(String email, String password) throws Exception {
		User user = new User();
		user.setEmail(email);
		user.setName("Test Angler");
		user.setPassword(password);
		Fish fish = new Fish();
		fish.setId(1);
		user.setFavouriteFish(fish);
		Answer<User> answer = new Answer<User>();
		return (User) send(answer, new RegisterRequest(app(), user, answer, answer));
	}

	/** Opens the activity in front; the one that was in front goes to the background, as on a device. */
	<T extends Activity> T open(Class<T> type, Intent intent) {
		if (!opened.isEmpty()) {
			opened.get(opened.size() - 1).pause().stop();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The activity in front has finished: its result reaches the one below, which comes back to the front. */
	void back(Intent request) {
		ActivityController<?> top = opened.remove(opened.size() - 1);
		ActivityController<?> below = opened.get(opened.size() - 1);
		top.pause();
		shadowOf(below.get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
		below.restart().resume();
		top.stop().destroy();
	}

	/** Pauses what the test opened, so no resumed screen keeps listening to the Facebook session. */
	@After
	public void closeActivities() {
		if (!opened.isEmpty()) {
			opened.get(opened.size() - 1).pause().stop();
		}
		for (ActivityController<?> controller : opened) {
			controller.destroy();
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String error(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getError());
	}

	static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static Intent awaitStarted() throws Exception {
		final Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/** The message of the dialog on screen (not the progress spinner), or null. */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	static String awaitDialogMessage() throws Exception {
		idleUntil(() -> dialogMessage() != null);
		return dialogMessage();
	}
}
