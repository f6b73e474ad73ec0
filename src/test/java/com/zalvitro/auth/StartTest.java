/*
 * Starts InitialActivity twice. Signed out, it stays on InitialFragment with no action bar, starts
 * nothing and shows exactly the four texts listed. With a registered session and a cached user, it
 * starts MainActivity and finishes itself.
 */
package com.zalvitro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvitro.InitialActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.InitialFragment;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends AuthTestBase {

	@Test
	public void signedOutShowsRootScreenAndSignedInOpensMain() throws Exception {
		InitialActivity start = open(InitialActivity.class, null);
		assertTrue(start.getFragmentManager().findFragmentById(android.R.id.content) instanceof InitialFragment);
		assertFalse(start.getActionBar().isShowing());
		// visibleTexts walks only visible views in layout order, so a hidden view or a change of
		// order fails this.
		assertEquals(Arrays.asList("Zalvitro", "Log in with Facebook", "Log in", "Join"), visibleTexts(start));
		// Nothing is started while signed out.
		assertNull(nextStarted());

		// a session and a cached user from the stub
		EntityCacheSession.updateCurrentUser(app(), register(newEmail(), "secret1"));
		// Both a stored cookie from register and a cached current user are present here.
		InitialActivity signedIn = open(InitialActivity.class, null);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(signedIn.isFinishing());
	}
}
