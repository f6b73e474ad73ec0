/*
 * Robolectric tests of a fish's profile screen against the shared stub server. Each test registers
 * anglers whose names carry a random tag, posts catches, spots or follows straight to the stub,
 * then opens the profile through the drawer's fish list and idles until the data shows. ladder
 * keeps only tagged texts, so other tests' anglers on the same fish do not disturb the order
 * checks. openFromProfile waits until the bag limits button is enabled, taken as the sign that the
 * profile has loaded, before it taps a link and builds the screen it starts.
 */
package com.zalvitro.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.fragment.CatchesFragment;
import com.zalvitro.fragment.ChallengeDetailsTabHostFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class FishProfileTest extends AnglerTestBase {

	@Test
	public void profileShowsFishLadderFollowChallengeAndCatches() throws Exception {
		String tag = tag();
		// Ann is signed in on the app; Bob only exists on the stub.
		Angler ann = signIn("Ann " + tag), bob = angler("Bob " + tag);
		// Fish 11 is the one listed as Barramundi. Bob's 160 cm tops Ann's 150 cm, and his two
		// catches top her one; by weight Ann's 30 beats his best of 20. That is why only the
		// heaviest sort puts Ann first.
		addCatch(ann, 11, 150, 30, -33.8, 151.2);
		addCatch(bob, 11, 160, 20, -33.8, 151.2);
		addCatch(bob, 11, 90, 8, -33.8, 151.2);
		Activity profile = openFishProfile("Barramundi");
		// Two names, not three rows: Bob's two catches give him a single ladder entry.
		idleUntil(() -> ladder(visibleTexts(profile), tag).size() == 2);
		assertTrue(visibleTexts(profile).containsAll(List.of("Barra", "Lates calcarifer")));
		assertEquals(List.of("Bob " + tag, "Ann " + tag), ladder(visibleTexts(profile), tag));
		profile.findViewById(R.id.fish_profile_sort_heaviest).performClick();
		idleUntil(() -> ladder(visibleTexts(profile), tag).equals(List.of("Ann " + tag, "Bob " + tag)));
		profile.findViewById(R.id.fish_profile_sort_catches).performClick();
		idleUntil(() -> ladder(visibleTexts(profile), tag).equals(List.of("Bob " + tag, "Ann " + tag)));

		// The follower count is read from the stub, so the later check proves the follow reached
		// the server.
		int before = FishTest.followers(ann, 11);
		// The follow control is the checkbox set as the menu item's action view.
		CheckBox follow = (CheckBox) shadowOf(profile).getOptionsMenu().findItem(R.id.action_follow).getActionView();
		follow.performClick();
		idleUntilAnswered();
		assertEquals("Following", follow.getText().toString());
		assertEquals(before + 1, FishTest.followers(ann, 11));

		assertEquals(View.VISIBLE, profile.findViewById(R.id.ads_block).getVisibility());
		profile.findViewById(R.id.ads_more_btn).performClick();
		// Each link is checked by the fragment class name in the intent it starts, without
		// launching that screen.
		assertEquals(ChallengeDetailsTabHostFragment.class.getName(),
				shadowOf(profile).getNextStartedActivity().getStringExtra(DetailedActivity.EXTRA_FRAGMENT));
		profile.findViewById(R.id.fish_profile_catches).performClick();
		assertEquals(CatchesFragment.class.getName(), shadowOf(profile).getNextStartedActivity().getStringExtra(DetailedActivity.EXTRA_FRAGMENT));
	}

	@Test
	public void leavingBeforeTheFollowIsAnsweredIsSafe() throws Exception {
		Angler ann = signIn("Ann " + tag());
		ActivityController<Activity> profile = fishProfileScreen("Barramundi");
		int before = FishTest.followers(ann, 11);
		((CheckBox) shadowOf(profile.get()).getOptionsMenu().findItem(R.id.action_follow).getActionView()).performClick();
		// The profile is destroyed while the follow request is still queued, so its answer arrives
		// after the screen is gone.
		profile.pause().stop().destroy();
		idleUntilAnswered();
		assertEquals(before + 1, FishTest.followers(ann, 11));
	}

	@Test
	public void ownRowShownAfterTopFiveBehindDots() throws Exception {
		String tag = tag();
		// Me's catch of 1 cm against five rivals of 301 to 305 cm on fish 5 puts Me sixth, outside
		// the top five.
		addCatch(signIn("Me " + tag), 5, 1, 0.1, -37.8, 145.0);
		for (int i = 1; i <= 5; i++) {
			addCatch(angler("Top" + i + " " + tag), 5, 300 + i, 5, -37.8, 145.0);
		}
		Activity profile = openFishProfile("Yellowfin Bream");
		idleUntil(() -> ladder(visibleTexts(profile), tag).size() == 6);
		List<String> texts = visibleTexts(profile);
		assertEquals("Me " + tag, ladder(texts, tag).get(5));
		// Me's name comes two texts after the "…" row, with one other text between them.
		assertEquals(texts.indexOf("…") + 2, texts.indexOf("Me " + tag));
	}

	@Test
	public void bagLimitsListStates() throws Exception {
		signIn("Bagger");
		Activity limits = openFromProfile("Australian Bass", R.id.fish_profile_bag_limits);
		// The first six texts are two regions, each with a size range and a count.
		assertEquals(List.of("NSW", "Size: 22 cm to none", "9", "VIC", "Size: 24 cm to 65 cm", "6"), visibleTexts(limits).subList(0, 6));
	}

	@Test
	public void whereToFishShowsHabitat() throws Exception {
		signIn("Habitat");
		Activity habitat = openFromProfile("Australian Bass", R.id.fish_profile_where_to_fish);
		assertTrue(visibleTexts(habitat).containsAll(List.of("Coastal rivers above the tidal limit, around snags and overhanging trees",
				"Surface lures at dusk, small spinnerbaits", "Bronze-olive back, silver sides, large eyes", "Taste rating: 4")));
	}

	@Test
	public void fishSpotsAndFollowersFromProfile() throws Exception {
		String tag = tag();
		Angler me = signIn("Fan " + tag);
		addSpot(me, "Cod Hole " + tag, -35.1, 147.3, "2");
		// Fish 2 is the one listed as Murray Cod, matching the spot's fish_ids "2".
		call(me, "fish_follow", "fish_id", "2");
		Activity spots = openFromProfile("Murray Cod", R.id.fish_profile_spots);
		// allRows binds every adapter row, so a row below the visible ones still counts.
		idleUntil(() -> allRows(spots).contains("Cod Hole " + tag));
		Activity followers = openFromProfile("Murray Cod", R.id.fish_profile_followers);
		idleUntil(() -> allRows(followers).contains("Fan " + tag));
	}

	@Test
	public void fullLeaderboardLoadsNextPage() throws Exception {
		String tag = tag();
		signIn("Viewer");
		List<String> expected = new ArrayList<String>();
		// Anglers L21 down to L1 post 221 cm down to 201 cm, so a longest-first board lists them
		// in exactly the order of expected, all 21 rows through L1.
		for (int i = 21; i >= 1; i--) {
			addCatch(angler("L" + i + " " + tag), 4, 200 + i, 2, -27.4, 153.1);
			expected.add("L" + i + " " + tag);
		}
		Activity board = openFromProfile("Dusky Flathead", R.id.ladder_more);
		assertEquals("Longest catches", board.getActionBar().getTitle());
		idleUntil(() -> ladder(allRows(board), tag).equals(expected));
	}

	/** Opens the fish's profile from the fish list, waits for it to load, then taps the button. */
	static Activity openFromProfile(String fish, int button) throws Exception {
		Activity profile = openFishProfile(fish);
		// Every button waits on bag limits, whichever button is then tapped.
		idleUntil(() -> profile.findViewById(R.id.fish_profile_bag_limits).isEnabled());
		profile.findViewById(button).performClick();
		Activity screen = next(profile);
		// Waits for the new screen's requests so callers see its loaded rows.
		idleUntilAnswered();
		return screen;
	}

	/** The texts that carry tag: the ladder names of this test's anglers. */
	static List<String> ladder(List<String> texts, String tag) {
		// Substring match keeps the screen's order and drops anglers from other tests.
		return texts.stream().filter(t -> t.contains(tag)).collect(Collectors.toList());
	}
}
