package com.zalvitro.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.SearchActivity;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.PeopleFragment;
import com.zalvitro.fragment.ProfileFragment;
import com.zalvitro.widget.DropdownMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


public class PeopleTest extends Anglers {

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The names in the list, as its rows show them. */
    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        ListView list = list(activity);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.people_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    static View row(Activity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.people_name)).getText().toString())) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    /** Whether the stub has who following whom. */
    static boolean follows(JsonObject who, JsonObject whom) throws Exception {
        return call(who, "user_profile", "user_id", id(whom)).getAsJsonObject("user").get("is_following").getAsBoolean();
    }

    /** Sets the follow box on the named row, again while a previous follow request still runs, until the stub agrees. */
    static void followBox(Activity activity, String name, JsonObject who, JsonObject whom, boolean on) throws Exception {
        idleUntil(() -> {
            ((CheckBox) row(activity, name).findViewById(R.id.people_favorite)).setChecked(on);
            return follows(who, whom) == on;
        });
    }

    /** Opens the action bar's dropdown and picks the item. */
    static void pick(Activity activity, DropdownMenu.DropDownItem item) throws Exception {
        idleUntil(() -> true);
        activity.getActionBar().getCustomView().performClick();
        activity.findViewById(R.id.dropdown_layout).findViewWithTag(item).performClick();
    }

    @Test
    public void annFindsTwoAnglersFollowsThemAndSeesThemAmongThoseSheFollows() throws Exception {
        String tag = Long.toString(System.nanoTime(), 36);
        JsonObject ann = join("Ann " + tag), bob = join("Bob " + tag), cid = join("Cid " + tag);
        caught(bob, 1, 2500, 50, "", -33, 151);
        Context app = RuntimeEnvironment.getApplication();
        signIn(app, ann);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_menu_list)).performItemClick(null, 3, 3);
        idleUntil(() -> !names(main).isEmpty());
        assertFalse(names(main).contains("Ann " + tag));

        shadowOf(main).clickMenuItem(R.id.action_people_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(tag, false);
        idleUntil(() -> names(search).size() == 3);
        assertEquals(View.INVISIBLE, row(search, "Ann " + tag).findViewById(R.id.people_favorite).getVisibility());
        followBox(search, "Bob " + tag, ann, bob, true);
        followBox(search, "Cid " + tag, ann, cid, true);

        pick(main, PeopleFragment.PeopleType.FOLLOWING);
        idleUntil(() -> names(main).size() == 2);
        assertEquals("[Bob " + tag + ", Cid " + tag + "]", names(main).toString());
        assertTrue(((CheckBox) row(main, "Cid " + tag).findViewById(R.id.people_favorite)).isChecked());
        assertEquals("1", ((TextView) row(main, "Cid " + tag).findViewById(R.id.people_followers)).getText().toString());
        assertEquals("2.5 kg", ((TextView) row(main, "Bob " + tag).findViewById(R.id.people_weight)).getText().toString());

        list(main).performItemClick(null, 0, 0);
        assertEquals(id(bob), this.<User>opens(shadowOf(main).getNextStartedActivity(), ProfileFragment.class, "user").getId());
    }

    @Test
    public void typeAndSortChoicesLoadTheirPagesSurviveRecreationAndUnfollowDropsAnAngler() throws Exception {
        String tag = Long.toString(System.nanoTime(), 36);
        JsonObject ann = join("Ann " + tag), bob = join("Bob " + tag), cid = join("Cid " + tag);
        follow(ann, bob);
        follow(ann, cid);
        follow(bob, cid);
        for (int i = 0; i < 21; i++) follow(join("Fan " + tag), ann);
        signIn(RuntimeEnvironment.getApplication(), ann);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) controller.get().findViewById(R.id.drawer_menu_list)).performItemClick(null, 3, 3);
        pick(controller.get(), PeopleFragment.PeopleType.FOLLOWING);
        pick(controller.get(), PeopleFragment.PeopleSort.POPULAR);
        idleUntil(() -> names(controller.get()).size() == 2);
        assertEquals("[Cid " + tag + ", Bob " + tag + "]", names(controller.get()).toString());

        MainActivity main = controller.recreate().get();
        idleUntil(() -> names(main).size() == 2);
        assertEquals("[Cid " + tag + ", Bob " + tag + "]", names(main).toString());
        followBox(main, "Cid " + tag, ann, cid, false);
        pick(main, PeopleFragment.PeopleSort.ALPHABETICAL);
        idleUntil(() -> names(main).size() == 1);
        assertEquals("Bob " + tag, names(main).get(0));

        pick(main, PeopleFragment.PeopleType.FOLLOWERS);
        idleUntil(() -> names(main).size() == 20);
        list(main).performItemClick(null, 20, 20);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        idleUntil(() -> names(main).size() == 21);
    }
}
