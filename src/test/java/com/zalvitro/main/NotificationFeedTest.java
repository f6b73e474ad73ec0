/*
 * Checks the main screen's notification feed against the stub server. It covers rows for catches
 * by followed anglers, followed fish and followed spots, their texts, and the screen each tapped
 * part opens. It also covers paging, pull-to-refresh, and a refresh that still completes after the
 * activity is stopped while waiting. row reads rows through the list adapter, skipping header
 * views; message reads a row's user title; pullDown drives touch events into the layout two levels
 * above the list. Each test creates its data before signing in, so the feed's first load already
 * sees it.
 */
package com.zalvitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.zalvitro.*;
import com.zalvitro.entity.*;
import com.zalvitro.fragment.*;
import com.zalvitro.people.Anglers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationFeedTest extends Anglers {

	/** Row i of the feed (not counting the challenge header) as the adapter draws it. */
	static View row(MainActivity main, int i) {
		ListView list = list(main);
		// Adapter positions count header views first, so feed row i is drawn at i plus the header
		// count.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String message(MainActivity main, int i) {
		return text(row(main, i), R.id.notification_user_title);
	}

	@Test
	public void feedShowsCatchesOfFollowedAnglersFishAndSpotsAndRowsOpenWhatTheyName() throws Exception {
		JsonObject ann = join("Ann Feed"), bob = join("Bob Feed"), cid = join("Cid Feed"), dee = join("Dee Feed");
		follow(ann, bob);
		call(ann, "fish_follow", "fish_id", 3);
		int spot = call(cid, "spot_create", "name", "Feed Rock", "latitude", 11.5, "longitude", 21.5, "fish_ids", "2").getAsJsonObject("spot").get("id").getAsInt();
		call(ann, "spot_follow", "spot_id", spot);
		caught(bob, 1, 1500, 45, "Nice one", -31, 151);
		caught(dee, 3, 900, 30, "", -41, 141);
		int spotCatch = caught(dee, 2, 2000, 60, "", 11.5, 21.5);
		signIn(ann);
		MainActivity main = main();
		// More than four adapter rows means feed rows 0 to 3 exist past the header.
		idleUntil(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() > 4);

		// Row 0 is the catch at the followed spot, row 1 is the catch of the followed fish, and
		// row 3 is Bob's catch; row 2 is not checked.
		View spotRow = row(main, 0), fishRow = row(main, 1), bobRow = row(main, 3);
		assertEquals("Feed Rock", text(spotRow, R.id.notification_title));
		// Dee's comment is empty, so no quoted part follows. Bob's row below carries "Nice one" in
		// quotes and no "at" place, since his catch is at no spot.
		assertEquals("Cod caught by Dee Feed with a Soft plastic at Feed Rock.", message(main, 0));
		assertEquals("Yellowbelly", text(fishRow, R.id.notification_title));
		assertEquals("Bob Feed", text(bobRow, R.id.notification_title));
		assertEquals("Bass caught by Bob Feed with a Soft plastic. \"Nice one\"", message(main, 3));
		// A weight of 1500 shows as "1.5 kg".
		assertEquals("1.5 kg", text(bobRow, R.id.notification_weight));

		// Position 1 is feed row 0 plus the header. Tapping the row body opens the catch itself,
		// not the spot.
		list(main).performItemClick(spotRow, 1, 0);
		assertEquals(spotCatch, this.<FishCatch>opens(shadowOf(main).getNextStartedActivity(), CatchDetailedFragment.class, "catch").getId());
		// The title bar opens what the row is about: the spot here, the fish on the fish row, and
		// the angler on Bob's row.
		spotRow.findViewById(R.id.notification_title_bar).performClick();
		assertEquals(spot, this.<Spot>opens(shadowOf(main).getNextStartedActivity(), SpotDetailedFragment.class, "spot").getId());
		fishRow.findViewById(R.id.notification_title_bar).performClick();
		assertEquals(3, this.<Fish>opens(shadowOf(main).getNextStartedActivity(), FishProfileFragment.class, "fish").getId());
		bobRow.findViewById(R.id.notification_title_bar).performClick();
		assertEquals(id(bob), this.<User>opens(shadowOf(main).getNextStartedActivity(), ProfileFragment.class, "user").getId());
		// The user title bar on the fish row opens the angler who caught the fish, Dee, rather
		// than the fish.
		fishRow.findViewById(R.id.notification_user_title_bar).performClick();
		assertEquals(id(dee), this.<User>opens(shadowOf(main).getNextStartedActivity(), ProfileFragment.class, "user").getId());
	}

	/** A finger pulls the feed down (the list sits in the pull-to-refresh layout the stand-in inserts). */
	static void pullDown(MainActivity main) {
		// The list's grandparent is the pull-to-refresh layout; the gesture goes to it so it can
		// take the drag before the list does.
		View layout = (View) list(main).getParent().getParent();
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		// A drag from 5 px below the top to 5 px above the bottom covers almost the whole layout
		// height.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, layout.getHeight() - 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, layout.getHeight() - 5, 0));
	}

	@Test
	public void feedPagesRefreshesOnEachPullAndIgnoresTapsOnAdAndLoadingRows() throws Exception {
		JsonObject ann = join("Ann Pages"), bob = join("Bob Pages");
		follow(ann, bob);
		for (int i = 1; i <= 21; i++) caught(bob, 4, 1000, 40, "catch " + i, -35, 150);
		signIn(ann);
		MainActivity main = main();
		idleUntil(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() > 1);
		ListAdapter adapter = list(main).getAdapter();
		// 21 catches exist but the first load shows 20. The count 1 + 20 + 1 + 1 is the header,
		// those 20 rows and two further rows, which are tapped below.
		assertEquals(1 + 20 + 1 + 1, adapter.getCount());
		// Newest first: "catch 21" was posted last.
		assertEquals("Flathead caught by Bob Pages with a Soft plastic. \"catch 21\"", message(main, 0));

		// Position 3 (the header plus two) and the last position are the two non-catch rows;
		// tapping them must start no activity.
		list(main).performItemClick(null, 1 + 2, 0);
		list(main).performItemClick(null, adapter.getCount() - 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		// Drawing the last row, the loading row, asks for the next page.
		adapter.getView(adapter.getCount() - 1, null, list(main));
		// With the second page loaded, all 21 catches are present along with the header and two
		// other rows. Row 21 is the oldest catch.
		idleUntil(() -> adapter.getCount() == 1 + 21 + 2);
		assertEquals("Flathead caught by Bob Pages with a Soft plastic. \"catch 1\"", message(main, 21));

		// Two rounds show that a pull refreshes again after an earlier refresh, not just once.
		for (String comment : new String[]{"fresh", "later"}) {
			int before = adapter.getCount();
			caught(bob, 4, 1000, 40, comment, -35, 150);
			pullDown(main);
			idleUntil(() -> adapter.getCount() > before);
			// Each pull adds exactly the one new catch, at the top; before is taken again for each
			// round.
			assertEquals(before + 1, adapter.getCount());
			assertEquals("Flathead caught by Bob Pages with a Soft plastic. \"" + comment + "\"", message(main, 0));
		}
	}

	@Test
	public void aRefreshLeftBeforeItsAnswerRunsAgainOnReturn() throws Exception {
		JsonObject ann = join("Ann Return"), bob = join("Bob Return");
		follow(ann, bob);
		caught(bob, 4, 1000, 40, "first", -35, 150);
		signIn(ann);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		idleUntil(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() > 1);
		// before counts the rows from the first load. The new catch is posted after that load, so
		// it can only appear through the refresh.
		int before = list(main).getAdapter().getCount();
		caught(bob, 4, 1000, 40, "fresh", -35, 150);
		pullDown(main);
		// The activity is stopped and restarted while the pull's request is outstanding; after
		// resume the feed must still gain the new row.
		c.pause().stop().restart().resume();
		idleUntil(() -> list(main).getAdapter().getCount() > before);
		assertEquals("Flathead caught by Bob Return with a Soft plastic. \"fresh\"", message(main, 0));
	}
}
