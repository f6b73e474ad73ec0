/*
 * Runs the Facebook button against the stub twice. The first tap, for an account not yet
 * registered, starts the join form in PickerActivity, filled from the Facebook profile; joining it
 * opens the tutorial. After logging out, the same tap goes straight to MainActivity with that user
 * cached.
 */
package com.zalvitro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvitro.InitialActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.TutorialActivity;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.AccountSettingsFragment;
import com.zalvitro.fragment.RegisterFragment;
import com.facebook.Session;

import org.junit.Test;

public class FacebookTest extends AuthTestBase {

	@Test
	public void facebookJoinThenFacebookLogin() throws Exception {
		// not registered yet: the join form opens pre-filled from the Facebook profile
		InitialActivity start = open(InitialActivity.class, null);
		click(start, R.id.initial_facebook);
		// The Facebook step answers asynchronously, so this idles the main looper until a started
		// activity is recorded.
		Intent join = awaitStarted();
		assertEquals(PickerActivity.class.getName(), join.getComponent().getClassName());
		assertEquals(RegisterFragment.class.getName(), join.getStringExtra(PickerActivity.EXTRA_FRAGMENT));

		// open stops InitialActivity first, so only the picker is resumed, as on a device.
		PickerActivity picker = open(PickerActivity.class, join);
		assertEquals("robin.fisher@example.com", text(picker, R.id.join_email));
		assertEquals("Robin", text(picker, R.id.join_first_name));
		assertEquals("Fisher", text(picker, R.id.join_last_name));
		assertEquals("15/06/1985", text(picker, R.id.join_birthday));
		set(picker, R.id.join_password, "secret1");
		click(picker, R.id.join_favourite_fish_lucky);
		// The lucky pick fills the fish name asynchronously; waiting keeps the join from running
		// before a fish is set.
		idleUntil(() -> !text(picker, R.id.join_favourite_fish_name).isEmpty());
		click(picker, R.id.join_join);
		Intent tutorial = awaitStarted();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		assertEquals("Robin Fisher", EntityCacheSession.getCurrentUser(picker).getName());

		// signed out, the same Facebook account now logs straight in
		AccountSettingsFragment.logout(picker);
		// logout records a start of InitialActivity; opening that very intent shows what the
		// device would show next.
		InitialActivity again = open(InitialActivity.class, nextStarted());
		click(again, R.id.initial_facebook);
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals("robin.fisher@example.com", EntityCacheSession.getCurrentUser(again).getEmail());
		// Having handed over to MainActivity, the root screen finishes itself so back does not
		// return to it.
		assertTrue(again.isFinishing());
		// Clears the Facebook token so no later test starts already signed in through Facebook.
		Session.getActiveSession().closeAndClearTokenInformation();
	}
}
