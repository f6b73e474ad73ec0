/*
 * Signs in through the login form with an account just registered. Input is refused in two ways:
 * locally for an empty password, and by the server for a wrong one. Only then does the right
 * password open MainActivity, store the session and finish the root screen.
 */
package com.zalvitro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalvitro.InitialActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AuthTestBase {

	@Test
	public void emailLoginOpensMainAfterRefusingEmptyAndWrongInput() throws Exception {
		String email = newEmail();
		register(email, "secret1");
		// Drops the cookie register stored so InitialActivity shows its root screen instead of the
		// main one.
		SharedPreferenceHelper.saveSession(app(), null);

		InitialActivity activity = open(InitialActivity.class, null);
		click(activity, R.id.initial_login);
		assertEquals("Log in", activity.getActionBar().getTitle());
		TextView emailField = (TextView) activity.findViewById(R.id.login_email);
		TextView password = (TextView) activity.findViewById(R.id.login_password);

		// an empty password is refused before any request (no spinner)
		emailField.setText(email);
		// click idles the looper, so any check the button runs has already finished here.
		click(activity, R.id.login_submit);
		assertEquals("Please enter a password", String.valueOf(password.getError()));
		// No dialog at all means no progress spinner was shown, so no request left the app.
		assertNull(ShadowDialog.getLatestDialog());

		password.setText("wrong1");
		click(activity, R.id.login_submit);
		assertEquals("Wrong password", awaitDialogMessage());
		// Dismissed, so the next wait does not read this message again.
		pressOk();

		password.setText("secret1");
		click(activity, R.id.login_submit);
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals(email, EntityCacheSession.getCurrentUser(activity).getEmail());
		// A successful login stores the session cookie that later requests send.
		assertNotNull(SharedPreferenceHelper.getSession(activity));
		assertTrue(activity.isFinishing());
	}
}
