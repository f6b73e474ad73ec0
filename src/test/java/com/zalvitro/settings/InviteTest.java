/*
 * Checks the invite screen's three channels against the stub services. Twitter and Facebook each
 * open a share dialog whose positive button posts the offered text; share presses that button and
 * waits for the reporting toast. Email first reports that no mail app exists and, once one
 * resolves mailto, starts a SENDTO intent with subject and CC filled in. The second test opens a
 * Facebook session with an empty permission list before sharing and checks that exactly one dialog
 * ends up showing.
 */
package com.zalvitro.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.facebook.Session;
import com.zalvitro.MainActivity;
import com.zalvitro.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends SignedInTestBase {

	/** Sends the text the share dialog offers and waits for the toast that reports it. */
	private static void share(String toast) throws Exception {
		// Idling first lets the share dialog show, so it is the latest dialog when its button is
		// pressed.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void inviteByTwitterFacebookAndEmail() throws Exception {
		// Drawer position 8 opens the invite screen, confirmed by its title.
		MainActivity m = signedIn("inv-1@example.com", "Ivy Invite", 8).get();
		assertEquals("Invite friends", m.getActionBar().getTitle());

		m.findViewById(R.id.invite_twitter_share).performClick();
		// The Twitter tap opens the OAuth dialog first; the share dialog appears only after
		// authorizeTwitter completes it.
		authorizeTwitter();
		assertTrue(topWindowTexts().contains("Share on Twitter"));
		// The tweet count before sharing indexes the new tweet, so tweets already on the stub do
		// not matter.
		int tweets = twitter.tweets().size();
		share("Shared on Twitter.");
		assertEquals("I log my catches on #Zalvitro, the app for anglers. Join me! https://anglerapp.example/app",
				twitter.tweets().get(tweets).text);

		m.findViewById(R.id.invite_facebook_share).performClick();
		assertTrue(topWindowTexts().contains("Share on Facebook"));
		share("Shared on Facebook.");

		m.findViewById(R.id.invite_email).performClick();
		// With nothing resolving mailto, the tap only shows this toast and starts nothing.
		assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast());
		installApp(m, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
		m.findViewById(R.id.invite_email).performClick();
		Intent email = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("Join me on Zalvitro", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[]{"info@tackle-partner.example"}, email.getStringArrayExtra(Intent.EXTRA_CC));
	}

	@Test
	public void facebookShareOnASessionWithoutPublishingOpensOneShareDialog() throws Exception {
		MainActivity m = signedIn("inv-2@example.com", "Ian Invite", 8).get();
		Session.openActiveSession(m, true, Collections.emptyList(), null);
		m.findViewById(R.id.invite_facebook_share).performClick();
		idle();
		// Only dialogs still showing are counted, so one shown and then dismissed does not add to
		// the total.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertTrue(topWindowTexts().contains("Share on Facebook"));
	}
}
