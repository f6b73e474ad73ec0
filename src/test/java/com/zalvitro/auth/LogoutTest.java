/*
 * Opens account settings as a signed-in user and taps log out. It checks that the stored session
 * is gone and the settings screen finishes. It also checks that InitialActivity is started with a
 * cleared task and shows its root fragment without an action bar.
 */
package com.zalvitro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvitro.DetailedActivity;
import com.zalvitro.InitialActivity;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.AccountSettingsFragment;
import com.zalvitro.fragment.InitialFragment;
import com.zalvitro.util.SharedPreferenceHelper;

import org.junit.Test;

public class LogoutTest extends AuthTestBase {

	@Test
	public void logoutFromAccountSettingsShowsRootScreen() throws Exception {
		User user = register(newEmail(), "secret1");
		// Caching the user makes the settings screen open as it does for a signed-in person.
		EntityCacheSession.updateCurrentUser(app(), user);
		// as MainActivity.onShowAccountSettings opens it
		DetailedActivity settings = open(DetailedActivity.class,
				DetailedActivity.getLaunchIntent(app(), AccountSettingsFragment.class, null, user.getName(), true));
		// click idles the main looper, so the logout's effects are visible by the next line.
		click(settings, R.id.account_setting_log_out);

		assertNull(SharedPreferenceHelper.getSession(app()));
		assertTrue(settings.isFinishing());
		Intent start = nextStarted();
		assertEquals(InitialActivity.class.getName(), start.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK drops the signed-in screens, so back cannot return to them.
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Opening the recorded intent stands in for the system launching it.
		InitialActivity initial = open(InitialActivity.class, start);
		assertTrue(initial.getFragmentManager().findFragmentById(android.R.id.content) instanceof InitialFragment);
		// The root screen hides the action bar, unlike the login and join forms.
		assertFalse(initial.getActionBar().isShowing());
	}
}
