package com.zalvitro.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.zalvitro.DetailedActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.SearchActivity;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Spot;
import com.zalvitro.fragment.FollowersFragment;
import com.zalvitro.fragment.FollowersSearchFragment;
import com.zalvitro.util.GsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FollowersTest extends Anglers {

    static Activity start(Class<? extends Activity> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static Activity search(Activity list, String query) {
        shadowOf(list).clickMenuItem(R.id.action_followers_search);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FollowersSearchFragment.class.getName(), intent.getStringExtra("fragment"));
        Activity search = start(SearchActivity.class, intent);
        ((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        return search;
    }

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
        Context app = RuntimeEnvironment.getApplication();
        signIn(app, ann);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onShowUserFollowingSelected(user(app, ann));
        Activity following = start(DetailedActivity.class, shadowOf(main).getNextStartedActivity());
        idleUntil(() -> PeopleTest.names(following).size() == 2);
        assertEquals("[Bob " + tag + ", Cid " + tag + "]", PeopleTest.names(following).toString());
        PeopleTest.pick(following, FollowersFragment.FollowersSort.POPULAR);
        idleUntil(() -> PeopleTest.names(following).get(0).startsWith("Cid"));
        assertEquals("[Cid " + tag + ", Bob " + tag + "]", PeopleTest.names(following).toString());
        Activity found = search(following, "bob " + tag);
        idleUntil(() -> PeopleTest.names(found).size() == 1);
        assertEquals("Bob " + tag, PeopleTest.names(found).get(0));

        main.onShowSpotFollowers(GsonHelper.getGsonNewInstance(app).fromJson(spot, Spot.class));
        Activity spotFollowers = start(DetailedActivity.class, shadowOf(main).getNextStartedActivity());
        idleUntil(() -> PeopleTest.names(spotFollowers).size() == 3);
        assertEquals("[Cid " + tag + ", Bob " + tag + ", Ann " + tag + "]", PeopleTest.names(spotFollowers).toString());

        JsonObject fish = call(ann, "fish_list", "favorites", 1).getAsJsonArray("fish_list").get(0).getAsJsonObject();
        ((DetailedActivity) spotFollowers).onShowFishFollowers(GsonHelper.getGsonNewInstance(app).fromJson(fish, Fish.class));
        Activity fishFollowers = start(DetailedActivity.class, shadowOf(spotFollowers).getNextStartedActivity());
        Activity fishFans = search(fishFollowers, tag);
        idleUntil(() -> PeopleTest.names(fishFans).size() == 3);
        assertEquals("[Ann " + tag + ", Bob " + tag + ", Cid " + tag + "]", PeopleTest.names(fishFans).toString());
    }
}
