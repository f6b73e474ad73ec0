/*
 * Checks the session cookie through the app's own requests. LoginRequest stores it and
 * CreateWebPageRequest sends it, so the server accepts the call. A stored value the server does
 * not know is refused with "Not authenticated", which clears the session and starts
 * InitialActivity.
 */
package com.zalvitro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.volley.VolleyError;
import com.zalvitro.InitialActivity;
import com.zalvitro.entity.User;
import com.zalvitro.request.CreateWebPageRequest;
import com.zalvitro.request.LoginRequest;
import com.zalvitro.util.SharedPreferenceHelper;

import org.junit.Test;

public class SessionCookieTest extends AuthTestBase {

	@Test
	public void sessionCookieIsStoredSentAndRequired() throws Exception {
		String email = newEmail();
		register(email, "secret1");
		// Clears the cookie register stored, so only LoginRequest can put one back.
		SharedPreferenceHelper.saveSession(app(), null);

		User credentials = new User();
		credentials.setEmail(email);
		credentials.setPassword("secret1");
		Answer<User> login = new Answer<User>();
		// send waits for the answer; the stored cookie comes from this login's response.
		assertEquals(email, ((User) send(login, new LoginRequest(app(), credentials, login, login))).getEmail());
		assertNotNull(SharedPreferenceHelper.getSession(app()));

		// the stored cookie is sent: the server knows who sets the flag
		Answer<Boolean> signedIn = new Answer<Boolean>();
		assertEquals(Boolean.TRUE, send(signedIn, new CreateWebPageRequest(app(), true, signedIn, signedIn)));
		// An accepted request leaves no activity start behind, unlike the refused one below.
		assertNull(nextStarted());

		// without a cookie the server knows: "Not authenticated", and the app logs out
		SharedPreferenceHelper.saveSession(app(), "expired");
		Answer<Boolean> anonymous = new Answer<Boolean>();
		// The app turns the refusal into a logout: the session is cleared and the root screen is
		// started.
		assertEquals("Not authenticated", ((VolleyError) send(anonymous, new CreateWebPageRequest(app(), true, anonymous, anonymous))).getMessage());
		assertNull(SharedPreferenceHelper.getSession(app()));
		assertEquals(InitialActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
