/*
 * Opens the restore-password form from the login screen and sends it twice. An unknown address is
 * sent with the keyboard's Done key and the server's refusal is shown. The registered address is
 * then sent with the menu item; confirming the success dialog returns to the login form.
 */
package com.zalvitro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalvitro.InitialActivity;
import com.zalvitro.R;
import com.zalvitro.fragment.ForgotPasswordFragment;
import com.zalvitro.fragment.LoginFragment;
import com.zalvitro.util.SharedPreferenceHelper;

import org.junit.Test;

public class ForgotPasswordTest extends AuthTestBase {

	@Test
	public void restoreSendsMailAndReturnsToLogin() throws Exception {
		String email = newEmail();
		register(email, "secret1");
		// register stores the session cookie; clearing it makes the app start signed out.
		SharedPreferenceHelper.saveSession(app(), null);

		InitialActivity activity = open(InitialActivity.class, null);
		click(activity, R.id.initial_login);
		click(activity, R.id.login_forgot_password);
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ForgotPasswordFragment);

		// an unknown address: the server's message; Done on the keyboard sends it
		TextView field = (TextView) activity.findViewById(R.id.forgot_email);
		// newEmail is unique per call, so the "nobody." prefix gives an address no account has.
		field.setText("nobody." + email);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("No account with this email", awaitDialogMessage());
		// dialogMessage reads the latest showing dialog, so this one must be dismissed or the next
		// wait would return its text at once.
		pressOk();

		field.setText(email);
		shadowOf(activity).clickMenuItem(R.id.action_restore_password);
		assertEquals("We have sent you instructions to reset your password.", awaitDialogMessage());
		pressOk();
		// The OK on the success dialog swaps the form back to LoginFragment in the same activity.
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
	}
}
