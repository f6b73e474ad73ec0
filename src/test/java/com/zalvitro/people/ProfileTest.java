package com.zalvitro.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.android.volley.toolbox.NetworkImageView;

import com.google.gson.JsonObject;
import com.zalvitro.DetailedActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.FollowersFragment;
import com.zalvitro.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import java.util.List;

import stubserver.MainPeopleCalls;

public class ProfileTest extends Anglers {

    /** Opens the profile the way a tap on a person does from the main screen. */
    static ActivityController<DetailedActivity> profile(MainActivity main, User user) throws Exception {
        main.onProfileSelected(user);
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
        caught(bob, 4, 800, 40, "", -33, 151);
        Context app = RuntimeEnvironment.getApplication();
        signIn(app, ann);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        DetailedActivity bobs = profile(main, user(app, bob)).get();
        List<String> seen = visibleTexts(bobs);
        assertTrue(seen.containsAll(java.util.Arrays.asList("Bob " + tag, "3\nCatches", "1\nFollowers", "0\nFollowing", "Bass", "0.6 m", "Cod", "3.4 kg")));
        bobs.findViewById(R.id.profile_user_followers).performClick();
        Intent followers = shadowOf(bobs).getNextStartedActivity();
        assertEquals(id(bob), this.<User>opens(followers, FollowersFragment.class, "user").getId());
        DetailedActivity list = Robolectric.buildActivity(DetailedActivity.class, followers).setup().get();
        idleUntil(() -> PeopleTest.names(list).size() == 1);
        assertEquals("Ann " + tag, PeopleTest.names(list).get(0));

        ActivityController<DetailedActivity> cids = profile(main, user(app, cid));
        assertTrue(visibleTexts(cids.get()).containsAll(java.util.Arrays.asList("Cid " + tag, "0\nCatches", app.getString(R.string.profile_no_catches))));
        assertEquals(View.GONE, cids.get().findViewById(R.id.profile_user_bests_container).getVisibility());
        cids.get().findViewById(R.id.profile_user_followers).performClick();
        cids.pause().stop().resume();
        idleUntil(() -> true);
        assertTrue(visibleTexts(cids.get()).containsAll(java.util.Arrays.asList("Cid " + tag, "1\nFollowers", app.getString(R.string.profile_no_catches))));
    }

    @Test
    public void ownPictureChangesShowInTheDrawerHeaderAndTheFollowBoxFollowsOthers() throws Exception {
        JsonObject ann = join("Ann Picture"), cid = join("Cid Picture");
        Context app = RuntimeEnvironment.getApplication();
        signIn(app, ann);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        swipeDrawerOpen(main);
        main.findViewById(R.id.drawer_profile_container).performClick();
        idleUntil(() -> visibleTexts(main).contains("0\nCatches"));
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_follow).isVisible());

        main.findViewById(R.id.profile_user_photo).performClick();
        idleUntil(() -> true);
        ((AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("ImagePickerDialog")).getDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedPicture(app));
        idleUntil(() -> app.getString(R.string.profile_picture_changed).equals(ShadowToast.getTextOfLatestToast()));
        String thumbnail = MainPeopleCalls.stored(server, id(ann)).get("thumbnail").getAsString();
        assertEquals(thumbnail, ((NetworkImageView) main.findViewById(R.id.profile_user_photo)).getImageURL());
        swipeDrawerOpen(main);
        assertEquals(thumbnail, ((NetworkImageView) main.findViewById(R.id.drawer_profile_pic)).getImageURL());

        DetailedActivity cids = profile(main, user(app, cid)).get();
        CheckBox followBox = (CheckBox) shadowOf(cids).getOptionsMenu().findItem(R.id.action_follow).getActionView();
        followBox.setChecked(true);
        assertEquals(app.getString(R.string.user_follow_message), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> PeopleTest.follows(ann, cid) && visibleTexts(cids).contains("1\nFollowers"));
    }
}
