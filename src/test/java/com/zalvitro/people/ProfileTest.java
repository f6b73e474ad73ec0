/*
 * Checks angler profiles opened in a DetailedActivity. The tests cover counts, best catches and
 * the no-catch state, links to spot lists and to followers, and the follow box in the action bar.
 * They also cover changing one's own picture from the main screen's profile and keeping it after a
 * stop. profile opens a profile the way the main screen does and waits until the loading text is
 * gone, so callers get a loaded screen.
 */
package com.zalvitro.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;
import com.zalvitro.*;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.FollowersFragment;
import com.zalvitro.fragment.SpotsFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends Anglers {

	/** Opens the profile the way a tap on a person does from the main screen. */
	static ActivityController<DetailedActivity> profile(MainActivity main, JsonObject angler) throws Exception {
		// onProfileSelected only starts an intent, so the profile activity is built from the
		// recorded intent.
		main.onProfileSelected(user(angler));
		ActivityController<DetailedActivity> profile = Robolectric.buildActivity(DetailedActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idleUntil(() -> !visibleTexts(profile.get()).contains(profile.get().getString(R.string.loading)));
		return profile;
	}

	@Test
	public void profilesShowCountsRecordsAndCatchesOrNoCatchAndFollowersIncludeTheFollower() throws Exception {
		String tag = Long.toString(System.nanoTime(), 36);
		JsonObject ann = join("Ann " + tag), bob = join("Bob " + tag), cid = join("Cid " + tag);
		follow(ann, bob);
		follow(ann, cid);
		caught(bob, 1, 1200, 60, "", -33, 151);
		caught(bob, 2, 3400, 50, "", -33, 151);
		// Three catches give Bob "3\nCatches" and the records checked below.
		caught(bob, 4, 800, 40, "", -33, 151);
		signIn(ann);
		MainActivity main = main();

		DetailedActivity bobs = profile(main, bob).get();
		// Length 60 shows as "0.6 m" and weight 3400 as "3.4 kg". Bob has one follower, Ann, and
		// follows no one.
		assertTrue(visibleTexts(bobs).containsAll(Arrays.asList("Bob " + tag, "3\nCatches", "1\nFollowers", "0\nFollowing", "Bass", "0.6 m", "Cod", "3.4 kg", "Flathead")));
		bobs.findViewById(R.id.profile_user_spots_created).performClick();
		// Each spot link opens SpotsFragment with its own flag, created or following, set true.
		assertTrue(this.<Boolean>opens(shadowOf(bobs).getNextStartedActivity(), SpotsFragment.class, "created"));
		bobs.findViewById(R.id.profile_user_spots_following).performClick();
		assertTrue(this.<Boolean>opens(shadowOf(bobs).getNextStartedActivity(), SpotsFragment.class, "following"));
		bobs.findViewById(R.id.profile_user_followers).performClick();
		Intent followers = shadowOf(bobs).getNextStartedActivity();
		assertEquals(id(bob), this.<User>opens(followers, FollowersFragment.class, "user").getId());
		DetailedActivity list = start(DetailedActivity.class, followers);
		idleUntil(() -> names(list).size() == 1);
		assertEquals("Ann " + tag, names(list).get(0));

		ActivityController<DetailedActivity> cids = profile(main, cid);
		// Cid has no catches, so the no-catches text shows and the bests container is GONE below.
		assertTrue(visibleTexts(cids.get()).containsAll(Arrays.asList("Cid " + tag, "0\nCatches", app().getString(R.string.profile_no_catches))));
		assertEquals(View.GONE, cids.get().findViewById(R.id.profile_user_bests_container).getVisibility());
		cids.get().findViewById(R.id.profile_user_followers).performClick();
		// After opening the followers list, stopping and resuming must leave the profile's content
		// in place, with the follower count of 1.
		cids.pause().stop().resume();
		idleUntil(() -> true);
		assertTrue(visibleTexts(cids.get()).containsAll(Arrays.asList("Cid " + tag, "1\nFollowers", app().getString(R.string.profile_no_catches))));
	}

	@Test
	public void ownPictureChangesShowInTheDrawerHeaderAndTheFollowBoxFollowsOthers() throws Exception {
		JsonObject ann = join("Ann Picture"), cid = join("Cid Picture");
		signIn(ann);
		MainActivity main = main();
		swipeDrawerOpen(main);
		main.findViewById(R.id.drawer_profile_container).performClick();
		idleUntil(() -> visibleTexts(main).contains("0\nCatches"));
		// The follow action is hidden on the angler's own profile.
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_follow).isVisible());

		// Tapping one's own photo opens the picture picker that pickPicture answers.
		main.findViewById(R.id.profile_user_photo).performClick();
		idleUntil(() -> true);
		pickPicture(main);
		idleUntil(() -> app().getString(R.string.profile_picture_changed).equals(ShadowToast.getTextOfLatestToast()));
		// The picture URL stored after the upload must be the one that both the profile image and
		// the drawer header load.
		String thumbnail = stored(ann).get("profile_picture").getAsString();
		assertEquals(thumbnail, ((NetworkImageView) main.findViewById(R.id.profile_user_photo)).getImageURL());
		swipeDrawerOpen(main);
		assertEquals(thumbnail, ((NetworkImageView) main.findViewById(R.id.drawer_profile_pic)).getImageURL());

		DetailedActivity cids = profile(main, cid).get();
		((CheckBox) shadowOf(cids).getOptionsMenu().findItem(R.id.action_follow).getActionView()).setChecked(true);
		// Checking the follow box shows a toast at once; the server's follow and the follower
		// count come after.
		assertEquals(app().getString(R.string.user_follow_message), ShadowToast.getTextOfLatestToast());
		idleUntil(() -> follows(ann, cid) && visibleTexts(cids).contains("1\nFollowers"));
	}

	@Test
	public void aNewPictureStaysAfterLeavingTheProfileAndComingBack() throws Exception {
		JsonObject ann = join("Ann Return");
		signIn(ann);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		swipeDrawerOpen(main);
		main.findViewById(R.id.drawer_profile_container).performClick();
		idleUntil(() -> visibleTexts(main).contains("0\nCatches"));
		main.findViewById(R.id.profile_user_photo).performClick();
		idleUntil(() -> true);
		pickPicture(main);
		idleUntil(() -> app().getString(R.string.profile_picture_changed).equals(ShadowToast.getTextOfLatestToast()));
		// A full stop and restart must keep the new picture URL rather than the old one.
		c.pause().stop().restart().resume();
		assertEquals(stored(ann).get("profile_picture").getAsString(), ((NetworkImageView) main.findViewById(R.id.profile_user_photo)).getImageURL());
	}
}
