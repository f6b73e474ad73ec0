/*
 * Checks followers and following lists for an angler, a spot and a fish, each started from the
 * main screen as a DetailedActivity, including a sort change and a search within a list. A base-36
 * tag from nanoTime keeps names unique on the shared stub server, so searches and exact list
 * comparisons see only this test's anglers. Ann follows Bob and Cid, Dee follows Cid, and Ann, Bob
 * and Cid each follow Dee's spot and fish 11, which sets the counts the orders depend on.
 */
package com.zalvitro.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.zalvitro.*;
import com.zalvitro.entity.*;
import com.zalvitro.fragment.FollowersFragment;
import com.zalvitro.util.GsonHelper;

import org.junit.Test;

public class FollowersTest extends Anglers {

	@Test
	public void followersAndFollowingOfAnglersSpotsAndFishSortAndSearch() throws Exception {
		String tag = Long.toString(System.nanoTime(), 36);
		JsonObject ann = join("Ann " + tag), bob = join("Bob " + tag), cid = join("Cid " + tag), dee = join("Dee " + tag);
		follow(ann, bob);
		follow(ann, cid);
		follow(dee, cid);
		JsonObject spot = call(dee, "spot_create", "name", "Rock " + tag, "latitude", -20.5, "longitude", 130.5, "fish_ids", "1").getAsJsonObject("spot");
		for (JsonObject who : new JsonObject[]{ann, bob, cid}) {
			call(who, "spot_follow", "spot_id", spot.get("id").getAsInt());
			call(who, "fish_follow", "fish_id", 11);
		}
		signIn(ann);
		MainActivity main = main();

		main.onShowUserFollowingSelected(user(ann));
		Activity following = start(DetailedActivity.class, shadowOf(main).getNextStartedActivity());
		// Ann follows two anglers; the default order lists Bob before Cid.
		idleUntil(() -> names(following).size() == 2);
		assertEquals("[Bob " + tag + ", Cid " + tag + "]", names(following).toString());
		// Popular puts Cid, with two followers, ahead of Bob, with one.
		pick(following, FollowersFragment.FollowersSort.POPULAR);
		idleUntil(() -> names(following).toString().equals("[Cid " + tag + ", Bob " + tag + "]"));
		// The lower-case query still finds "Bob" plus the tag.
		Activity found = search(following, R.id.action_followers_search, "bob " + tag);
		idleUntil(() -> names(found).size() == 1);
		assertEquals("Bob " + tag, names(found).get(0));

		main.onShowSpotFollowers(GsonHelper.getGsonNewInstance(app()).fromJson(spot, Spot.class));
		DetailedActivity spotFollowers = start(DetailedActivity.class, shadowOf(main).getNextStartedActivity());
		idleUntil(() -> names(spotFollowers).size() == 3);
		// The spot's followers come as Cid, Bob, Ann, which differs from the alphabetical order of
		// Ann's following list.
		assertEquals("[Cid " + tag + ", Bob " + tag + ", Ann " + tag + "]", names(spotFollowers).toString());

		// Ann's favourite fish list is read back to get the fish object that onShowFishFollowers
		// takes.
		JsonObject fish = call(ann, "fish_list", "favorites", 1).getAsJsonArray("fish_list").get(0).getAsJsonObject();
		spotFollowers.onShowFishFollowers(GsonHelper.getGsonNewInstance(app()).fromJson(fish, Fish.class));
		// Searching by the tag alone keeps only this test's three anglers among the fish's
		// followers.
		Activity fishFans = search(start(DetailedActivity.class, shadowOf(spotFollowers).getNextStartedActivity()), R.id.action_followers_search, tag);
		idleUntil(() -> names(fishFans).size() == 3);
		assertEquals("[Ann " + tag + ", Bob " + tag + ", Cid " + tag + "]", names(fishFans).toString());
	}
}
