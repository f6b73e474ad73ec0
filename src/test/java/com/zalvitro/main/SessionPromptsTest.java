/*
 * Checks the prompts the main screen shows at given session counts: a confirm-email dialog and an
 * upload-picture dialog, their buttons, and the starts where they stay away. newProcess imitates a
 * fresh app process by nulling SessionCounter's static instance through reflection and saving
 * chosen counts with a last-session time of 0. promptedAngler first runs one session for a new
 * angler so the server's replies switch both prompt flags on. Each test then calls newProcess
 * again with the counts it needs.
 */
package com.zalvitro.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitro.*;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.people.Anglers;
import com.zalvitro.util.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SessionPromptsTest extends Anglers {

	/** The app process starts afresh with these session counts saved, the last session long ago. */
	static void newProcess(int emailSessions, int pictureSessions) throws Exception {
		// The static sessionCounter field is private, so it is made accessible and set to null to
		// drop the instance held across tests in this JVM.
		Field instance = SessionCounter.class.getDeclaredField("sessionCounter");
		instance.setAccessible(true);
		instance.set(null, null);
		SharedPreferenceHelper.saveEmailConfirmationCount(app(), emailSessions);
		SharedPreferenceHelper.savePictureSessionCount(app(), pictureSessions);
		// A last-session time of 0 is long past, so the next start is not taken as a quick
		// restart.
		SharedPreferenceHelper.saveLastSessionTime(app(), 0);
	}

	/** Signs in a new angler and runs one session, whose replies switch the prompts on. */
	static JsonObject promptedAngler(String name) throws Exception {
		JsonObject angler = join(name);
		signIn(angler);
		newProcess(0, 0);
		// One session is run and stopped; its replies set the two flags waited for below.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		idleUntil(() -> SharedPreferenceHelper.isRequestEmailValidate(app()) && SharedPreferenceHelper.isPictureUpload(app()));
		return angler;
	}

	@Test
	public void eighthSessionAsksToConfirmTheEmailAndNinthToAddAPicture() throws Exception {
		JsonObject ann = promptedAngler("Ann Prompt");
		// With 7 and 8 saved, this start is the eighth session for the email prompt and the ninth
		// for the picture prompt, so both dialogs appear.
		newProcess(7, 8);
		MainActivity main = main();
		assertEquals(main.getString(R.string.email_confirm_msg, stored(ann).get("email").getAsString()),
				((TextView) shadowOf(dialog(main, "PreConfirmDialog")).getView()).getText().toString());
		// Confirming sends the email. The stub marks the address validated, and both the stored
		// angler and the cached current user must show it.
		dialog(main, "PreConfirmDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> main.getFragmentManager().findFragmentByTag("ErrorDialog") != null);
		assertEquals(main.getString(R.string.email_confirm_sent), shadowOf(dialog(main, "ErrorDialog")).getMessage().toString());
		assertTrue(stored(ann).get("is_email_validated").getAsBoolean());
		assertTrue(EntityCacheSession.getCurrentUser(app()).isEmailValidated());

		// The picture prompt is still open behind the email one and is answered next.
		dialog(main, "UploadPictureDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> main.getFragmentManager().findFragmentByTag("ImagePickerDialog") != null);
		pickPicture(main);
		idleUntil(() -> stored(ann).has("profile_picture") && main.getString(R.string.profile_picture_changed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingWhileTheEmailIsSentIsSafe() throws Exception {
		JsonObject ann = promptedAngler("Ann Away");
		newProcess(7, 0);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		dialog(main.get(), "PreConfirmDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs a single main-thread task so the confirm request is under way, then pauses, saves
		// state and stops before the answer arrives. The answer reaching a stopped activity and
		// the later resume must both pass without error.
		shadowOf(Looper.getMainLooper()).runOneTask();
		main.get().getFragmentManager().executePendingTransactions();
		main.pause().saveInstanceState(new Bundle()).stop();
		idleUntil(() -> stored(ann).get("is_email_validated").getAsBoolean());
		main.restart().resume();
	}

	@Test
	public void promptsWaitForTheirSessionAQuickRestartIsNoSessionAndLaterTakesANewAddress() throws Exception {
		JsonObject ann = promptedAngler("Ann Later");
		// With 6 and 7 saved, the first start is the seventh and eighth session, too early for
		// either prompt. The second start comes at once and counts as no session; if it counted,
		// it would be the eighth and ninth and the prompts would show.
		newProcess(6, 7);
		for (int i = 0; i < 2; i++) {
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			assertNull(main.get().getFragmentManager().findFragmentByTag("PreConfirmDialog"));
			assertNull(main.get().getFragmentManager().findFragmentByTag("UploadPictureDialog"));
			main.pause().stop();
		}

		newProcess(7, 0);
		MainActivity main = main();
		// The negative button leads to entering a different address instead of confirming the
		// saved one.
		dialog(main, "PreConfirmDialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> main.getFragmentManager().findFragmentByTag("InputEmailDialog") != null);
		((TextView) dialog(main, "InputEmailDialog").findViewById(R.id.input_email)).setText("ann.later@anglers.example");
		dialog(main, "InputEmailDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> stored(ann).get("is_email_validated").getAsBoolean());
		// The typed address replaces the angler's stored email.
		assertEquals("ann.later@anglers.example", stored(ann).get("email").getAsString());
	}
}
