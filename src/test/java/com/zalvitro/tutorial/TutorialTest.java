/*
 * Runs the sign-up tutorial and its friends and spots steps against stub servers, a simulated
 * device location, a stub Facebook session and a stub Twitter. Tests create other anglers with
 * join so that suggestions, contacts and social tabs have someone to list. They then open
 * TutorialActivity directly or through InitialActivity and step through it with the next menu
 * item. Each follow or favourite is checked on screen and also by querying the stub server.
 * friendsStep resets the Facebook session and sets the current user before opening the tutorial,
 * and the @After method resets the Facebook account, so tests do not share social state.
 */
package com.zalvitro.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.ListView;

import com.facebook.Session;
import com.zalvitro.InitialActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.TutorialActivity;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.SpotRequest;
import com.zalvitro.settings.SignedInTestBase;
import com.zalvitro.util.SharedPreferenceHelper;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TutorialTest extends SignedInTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Idles first so the step's request is sent, then waits until at least one row is laid out. It
	 * therefore fails by timeout on a step whose list stays empty.
	 */
	static ListView rows(TutorialActivity a, int id) throws Exception {
		idle();
		ListView list = (ListView) a.findViewById(id);
		idleUntil(() -> list.getChildCount() > 0);
		return list;
	}

	/** A spot added on the stub by the signed-in angler, so the tutorial has its spots step. */
	void addSpot(String name) throws Exception {
		Spot spot = new Spot();
		spot.setName(name);
		spot.setLatitude(-33.5);
		spot.setLongitude(151.2);
		// The callbacks can capture only effectively final locals. The one-element array lets them
		// hand back the response or the error.
		Object[] out = new Object[1];
		send(new SpotRequest(app, spot, r -> out[0] = r, e -> out[0] = e), out);
	}

	@Test
	public void joinRunsTheTutorialToMain() throws Exception {
		// Olive joins first and adds the spot, so the new angler has a suggested friend and a
		// nearby spot to see.
		join("tut-olive@example.com", "Olive Other");
		addSpot("Tutorial Weir");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-33.51);
		here.setLongitude(151.21);
		// The device is placed about 0.01 degrees from the spot, so the spots step should list it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		InitialActivity initial = open(InitialActivity.class, null).get();
		User me = join("tut-me@example.com", "Tess Tutor");
		initial.onUserRegister(me);
		TutorialActivity a = started(initial, TutorialActivity.class);
		assertTrue(visibleTexts(a).contains("Get started"));
		a.findViewById(R.id.tutorial_intro_start).performClick();

		ListView fish = rows(a, android.R.id.list);
		assertEquals("Favourite fish", a.getActionBar().getTitle());
		CheckBox first = (CheckBox) fish.getChildAt(0).findViewById(R.id.fish_favorite);
		first.performClick();
		idleUntil(SignedInTestBase::answered);
		// Ticking and unticking the same fish toggles it on the server: 1 favourite, then 0.
		assertEquals(1, get("fish_list/?favorites=1").getAsJsonArray("fish_list").size());
		first.performClick();
		idleUntil(SignedInTestBase::answered);
		assertEquals(0, get("fish_list/?favorites=1").getAsJsonArray("fish_list").size());
		a.findViewById(R.id.tutorial_follow_all).performClick();
		idleUntil(SignedInTestBase::answered);
		// Follow-all favourites every fish, 12 in the stub's list.
		assertEquals(12, get("fish_list/?favorites=1").getAsJsonArray("fish_list").size());
		// Every visible row but the last is checked for its tick.
		for (int i = 0; i < fish.getChildCount() - 1; i++) {
			assertTrue(((CheckBox) fish.getChildAt(i).findViewById(R.id.fish_favorite)).isChecked());
		}

		shadowOf(a).clickMenuItem(R.id.tutorial_next);
		ListView people = rows(a, R.id.tutorial_friends_list);
		assertEquals("Find friends", a.getActionBar().getTitle());
		// Contacts with no contacts provider on the device: an empty list, then back to the suggestions.
		a.findViewById(R.id.tutorial_friends_contacts).performClick();
		// No contacts provider is registered in this test, so the contacts tab ends with no rows.
		idleUntil(() -> people.getChildCount() == 0);
		a.findViewById(R.id.tutorial_friends_suggested).performClick();
		rows(a, R.id.tutorial_friends_list).getChildAt(0).findViewById(R.id.people_favorite).performClick();
		idleUntil(SignedInTestBase::answered);
		// Following the first suggestion (Olive is the only other angler) raises the following
		// count to 1.
		assertEquals(1, me().get("following_count").getAsInt());

		shadowOf(a).clickMenuItem(R.id.tutorial_next);
		rows(a, android.R.id.list);
		assertEquals("Where do you fish?", a.getActionBar().getTitle());
		assertTrue(visibleTexts(a).contains("Tutorial Weir"));

		shadowOf(a).clickMenuItem(R.id.tutorial_next);
		idle();
		// The completed step hides the action bar.
		assertFalse(a.getActionBar().isShowing());
		a.findViewById(R.id.tutorial_completed_done).performClick();
		assertTrue(a.isFinishing());
		started(a, MainActivity.class);
		idle();
		// The first-catch hint is shown in a window above the main screen, so it is read from the
		// top window.
		assertTrue(topWindowTexts().contains("Tap here to add your first catch."));
	}

	/** Opens the tutorial at its friends step as the angler, with no Facebook session left from earlier joins or tests. */
	static TutorialActivity friendsStep(User me) throws Exception {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		// Setting the cached current user makes the tutorial act as this angler without going
		// through sign-up.
		EntityCacheSession.updateCurrentUser(RuntimeEnvironment.getApplication(), me);
		TutorialActivity a = open(TutorialActivity.class, null).get();
		a.findViewById(R.id.tutorial_intro_start).performClick();
		idle();
		shadowOf(a).clickMenuItem(R.id.tutorial_next);
		rows(a, R.id.tutorial_friends_list);
		return a;
	}

	/** Taps the list's one row, who is then followed on the stub. */
	static void tapOnlyRow(TutorialActivity a, User them) throws Exception {
		ListView people = (ListView) a.findViewById(R.id.tutorial_friends_list);
		assertEquals(1, people.getChildCount());
		// The row's adapter id is passed so the click handler sees the same values as a real tap.
		people.performItemClick(people.getChildAt(0), 0, people.getItemIdAtPosition(0));
		idleUntil(SignedInTestBase::answered);
		assertTrue(get("user_profile/?user_id=" + them.getId()).getAsJsonObject("user").get("is_following").getAsBoolean());
	}

	@Test
	public void spotsStepSaysWhenTheSpotsFail() throws Exception {
		// Sue joins so that the friends step has a suggestion and rows waits successfully.
		join("tut-sue@example.com", "Sue Suggested");
		User sid = join("tut-sid@example.com", "Sid Stale");
		addSpot("Stale Weir");
		TutorialActivity a = friendsStep(sid);
		idleUntil(SignedInTestBase::answered);
		// An invalid saved session makes the spots request that next triggers fail with an
		// authentication error.
		SharedPreferenceHelper.saveSession(app, "expired");
		shadowOf(a).clickMenuItem(R.id.tutorial_next);
		idleUntil(() -> visibleTexts(a).contains("Error: Not authenticated"));
	}

	/** A Facebook join of the account signed in on the device. */
	User facebookJoin(String email, String name) throws Exception {
		// The active session's token is passed to join, so the new angler is linked to the
		// Facebook account signed in at that moment.
		return join(email, name, Session.openActiveSession(app, true, Collections.<String>emptyList(), null).getAccessToken());
	}

	@After
	public void defaultFacebookAccount() {
		// Resets the stub Facebook account after each test, so a test that signed in as Fay or
		// Finn does not change later ones.
		Session.signIn(null, null, null);
	}

	@Test
	public void friendsFromContacts() throws Exception {
		join("tut-fred@example.com", "Fred Friend");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		TutorialActivity a = friendsStep(join("tut-tina@example.com", "Tina Tabs"));
		a.findViewById(R.id.tutorial_friends_contacts).performClick();
		// The contact's address differs from Fred's join address only in letter case, and he is
		// still listed.
		idleUntil(() -> visibleTexts(a).contains("Fred Friend"));
		assertEquals(1, ((ListView) a.findViewById(R.id.tutorial_friends_list)).getChildCount());
	}

	@Test
	public void contactsWithoutAddressesShowNoSpinner() throws Exception {
		join("tut-ned@example.com", "Ned Suggested");
		TutorialActivity a = friendsStep(join("tut-nina@example.com", "Nina Nomail"));
		a.findViewById(R.id.tutorial_friends_contacts).performClick();
		// No provider is registered here, so the contacts lookup finds no addresses, and the
		// progress spinner must still be hidden.
		idleUntil(() -> !a.findViewById(android.R.id.progress).isShown());
	}

	@Test
	public void facebookTabListsFriendsWhoJoinedAndFollowsOnTap() throws Exception {
		Session.signIn("200001", "Fay", "Book");
		User fay = facebookJoin("tut-fay@example.com", "Fay Book");
		Session.signIn("200002", "Finn", "Face");
		// Fay has joined with her Facebook account and Nell never did, so the tab must list only
		// Fay, which tapOnlyRow's single-row check confirms.
		Session.setFriends(Map.of("200001", "Fay Book", "200003", "Nell Notjoined"));
		TutorialActivity a = friendsStep(facebookJoin("tut-finn@example.com", "Finn Face"));
		a.findViewById(R.id.tutorial_friends_facebook).performClick();
		idleUntil(() -> visibleTexts(a).contains("Fay Book"));
		tapOnlyRow(a, fay);
	}

	@Test
	public void twitterTabListsFollowedAnglersAndFollowsOnTap() throws Exception {
		User tess = join("tut-tess@example.com", "Tess Tweets");
		long tessOnTwitter = twitter.addUser("tesstweets", "Tess T");
		// Linking Tess's Twitter id to her account lets the server map the followed Twitter user
		// to an angler.
		server.linkTwitter(tess.getId(), tessOnTwitter);
		// The device's Twitter account (user 1) follows Tess and someone who never joined.
		twitter.follow(1, tessOnTwitter);
		twitter.follow(1, twitter.addUser("nell", "Nell Notjoined"));
		TutorialActivity a = friendsStep(join("tut-tom@example.com", "Tom Tabs"));
		a.findViewById(R.id.tutorial_friends_twitter).performClick();
		authorizeTwitter();
		idleUntil(() -> visibleTexts(a).contains("Tess Tweets"));
		// Nell is followed on Twitter but never joined, so Tess is the only row.
		tapOnlyRow(a, tess);
	}

	/** The device's address book: one contact, Fred, with his e-mail. */
	public static class Contacts extends Provider {
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection as its columns. The row's two values fill
			// them by position, so a projection without exactly two columns makes
			// MatrixCursor.addRow throw.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[]{1, "Tut-Fred@example.com"});
			return c;
		}
	}
}
