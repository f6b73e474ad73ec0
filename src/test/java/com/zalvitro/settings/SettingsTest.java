/*
 * Exercises the settings screen at drawer position 7: its account rows, the web page switch, the
 * privacy and notification screens, and linking and unlinking Facebook and Twitter. unlink opens
 * the detail screen from the recorded intent, confirms the unlink dialog, and hands the finished
 * screen's result back to the settings by hand. Server state is checked with me() once the app's
 * requests have been answered.
 */
package com.zalvitro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;

import com.facebook.Session;
import com.zalvitro.DetailedActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends SignedInTestBase {

	/** Confirms the unlink screen the row opened and hands its result back to the settings. */
	private static void unlink(MainActivity m, int row) {
		m.findViewById(row).performClick();
		Intent intent = shadowOf(m).getNextStartedActivity();
		Activity d = open(DetailedActivity.class, intent).get();
		// The unlink button asks for confirmation; the positive button of that dialog does the
		// unlinking and finishes the screen.
		d.findViewById(R.id.unlink_account).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(d.isFinishing());
		// The settings only learn of the unlink through this result, which refreshes the account
		// row.
		shadowOf(m).receiveResult(intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		idle();
	}

	@Test
	public void settingsShowAccountsAndKeepTheWebPageSwitch() throws Exception {
		ActivityController<MainActivity> c = signedIn("set-web@example.com", "Sam Settings", 7);
		MainActivity m = c.get();
		assertEquals("Settings", m.getActionBar().getTitle());
		String texts = visibleTexts(m).toString();
		// The joined texts are the failure message, so a mismatch shows what the screen actually
		// listed.
		assertTrue(texts, texts.contains("Zalvitro account, Sam Settings, Facebook, Not linked, Twitter, Not linked"));
		CompoundButton web = (CompoundButton) m.findViewById(R.id.setting_web_page);
		web.performClick();
		// The switch's change is checked on the server only after every request is answered.
		idleUntil(SignedInTestBase::answered);
		assertTrue(me().get("create_page").getAsBoolean());
		assertTrue(web.isChecked());
		// Back from another screen the switch shows the server's value and sends nothing.
		c.pause().resume();
		assertTrue(web.isChecked());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(me().get("create_page").getAsBoolean());
	}

	@Test
	public void privacyOpensFromSettings() throws Exception {
		MainActivity m = signedIn("set-privacy@example.com", "Pia Private", 7).get();
		m.findViewById(R.id.setting_privacy).performClick();
		Activity p = started(m, DetailedActivity.class);
		assertEquals("Privacy", p.getActionBar().getTitle());
		assertTrue(visibleTexts(p).get(0).startsWith("We store your profile"));
	}

	@Test
	public void pushSettingFlipsWhenTheServerAnswers() throws Exception {
		MainActivity m = signedIn("set-push@example.com", "Pat Push", 7).get();
		m.findViewById(R.id.setting_push).performClick();
		Activity p = started(m, DetailedActivity.class);
		assertEquals("Notifications", p.getActionBar().getTitle());
		CheckedTextView box = (CheckedTextView) p.findViewById(R.id.push_setting_catch_spot);
		assertTrue(box.isChecked());
		// The box stays checked right after the tap and unchecks only when the server answers, so
		// the view follows the server rather than the click.
		box.performClick();
		assertTrue(box.isChecked());
		idleUntil(() -> !box.isChecked());
		assertFalse(me().get("spots_catch_notifications").getAsBoolean());
		// The neighbouring setting keeps its value, so only the tapped field was sent as changed.
		assertTrue(me().get("fish_catch_notifications").getAsBoolean());
	}

	@Test
	public void linkAndUnlinkFacebook() throws Exception {
		MainActivity m = signedIn("set-fb@example.com", "Fay Facebook", 7).get();
		m.findViewById(R.id.setting_account_facebook).performClick();
		idle();
		// The linked account's name appears on the settings once idle has run the link.
		assertTrue(visibleTexts(m).contains("Robin Fisher"));
		unlink(m, R.id.setting_account_facebook);
		// Unlinking also closes the Facebook session, not only the row's text.
		assertFalse(Session.getActiveSession().isOpened());
		assertFalse(visibleTexts(m).contains("Robin Fisher"));
	}

	@Test
	public void linkAndUnlinkTwitter() throws Exception {
		MainActivity m = signedIn("set-tw@example.com", "Tom Tweet", 7).get();
		m.findViewById(R.id.setting_account_twitter).performClick();
		authorizeTwitter();
		idleUntil(() -> visibleTexts(m).contains("Twitter Angler"));
		unlink(m, R.id.setting_account_twitter);
		assertFalse(visibleTexts(m).contains("Twitter Angler"));
		// Unlinking Twitter leaves the dialog class without a stored instance.
		assertEquals(null, com.zalvitro.fragment.dialogs.TwitterDialog.getTwitterInstance(m));
	}
}
