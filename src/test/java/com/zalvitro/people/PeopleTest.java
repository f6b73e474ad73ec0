/*
 * Checks the people screen, opened as drawer entry 3. The tests cover searching for anglers,
 * following with each row's check box, and choosing people type and sort order from the action bar
 * dropdown. They also cover keeping those choices across recreation, paging the followers list,
 * and searches cleared or left before their answer. Each test tags names with a base-36 nanoTime
 * so other anglers on the shared stub server do not match its searches.
 */
package com.zalvitro.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.zalvitro.*;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.PeopleFragment.PeopleSort;
import com.zalvitro.fragment.PeopleFragment.PeopleType;
import com.zalvitro.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PeopleTest extends Anglers {

	static void openPeople(MainActivity main) {
		((ListView) main.findViewById(R.id.drawer_menu_list)).performItemClick(null, 3, 3);
	}

	@Test
	public void annFindsTwoAnglersFollowsThemAndSeesThemAmongThoseSheFollows() throws Exception {
		String tag = Long.toString(System.nanoTime(), 36);
		JsonObject ann = join("Ann " + tag), bob = join("Bob " + tag), cid = join("Cid " + tag);
		caught(bob, 1, 2500, 50, "", -33, 151);
		signIn(ann);
		MainActivity main = main();
		openPeople(main);
		idleUntil(() -> !names(main).isEmpty());
		// The default list leaves out the signed-in angler.
		assertFalse(names(main).contains("Ann " + tag));

		SearchActivity search = search(main, R.id.action_people_search, tag);
		idleUntil(() -> names(search).size() == 3);
		// Ann's own row keeps its follow box INVISIBLE, hidden but still taking its space.
		assertEquals(View.INVISIBLE, row(search, "Ann " + tag).findViewById(R.id.people_favorite).getVisibility());
		followBox(search, "Bob " + tag, ann, bob, true);
		followBox(search, "Cid " + tag, ann, cid, true);

		pick(main, PeopleType.FOLLOWING);
		idleUntil(() -> names(main).size() == 2);
		assertEquals("[Bob " + tag + ", Cid " + tag + "]", names(main).toString());
		// Cid's one follower is Ann, and Bob's catch weight of 2500 shows as "2.5 kg".
		assertTrue(((CheckBox) row(main, "Cid " + tag).findViewById(R.id.people_favorite)).isChecked());
		assertEquals("1", text(row(main, "Cid " + tag), R.id.people_followers));
		assertEquals("2.5 kg", text(row(main, "Bob " + tag), R.id.people_weight));
		list(main).performItemClick(null, 0, 0);
		// Position 0 is Bob, first in alphabetical order.
		assertEquals(id(bob), this.<User>opens(shadowOf(main).getNextStartedActivity(), ProfileFragment.class, "user").getId());
	}

	@Test
	public void typeAndSortChoicesLoadTheirPagesSurviveRecreationAndUnfollowDropsAnAngler() throws Exception {
		String tag = Long.toString(System.nanoTime(), 36);
		JsonObject ann = join("Ann " + tag), bob = join("Bob " + tag), cid = join("Cid " + tag);
		follow(ann, bob);
		follow(ann, cid);
		follow(bob, cid);
		// 21 followers fill a first page of 20 and need a second page of one.
		for (int i = 0; i < 21; i++) follow(join("Fan " + tag), ann);
		signIn(ann);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		openPeople(controller.get());
		pick(controller.get(), PeopleType.FOLLOWING);
		// Popular puts Cid, followed by Ann and Bob, ahead of Bob, followed by Ann only.
		pick(controller.get(), PeopleSort.POPULAR);
		idleUntil(() -> names(controller.get()).size() == 2);
		assertEquals("[Cid " + tag + ", Bob " + tag + "]", names(controller.get()).toString());

		// Recreation must keep the chosen type and sort, so the same order is expected again.
		MainActivity main = controller.recreate().get();
		idleUntil(() -> names(main).size() == 2);
		assertEquals("[Cid " + tag + ", Bob " + tag + "]", names(main).toString());
		// After the unfollow, the list reloaded by the sort change no longer holds Cid.
		followBox(main, "Cid " + tag, ann, cid, false);
		pick(main, PeopleSort.ALPHABETICAL);
		idleUntil(() -> names(main).size() == 1);
		assertEquals("Bob " + tag, names(main).get(0));

		pick(main, PeopleType.FOLLOWERS);
		idleUntil(() -> names(main).size() == 20);
		// Position 20 is the loading row: tapping it starts nothing, while names() drawing it
		// loads the 21st follower.
		list(main).performItemClick(null, 20, 20);
		assertNull(shadowOf(main).getNextStartedActivity());
		idleUntil(() -> names(main).size() == 21);
	}

	@Test
	public void searchClearedOrLeftBeforeItsAnswerShowsNothingStale() throws Exception {
		String tag = Long.toString(System.nanoTime(), 36);
		join("Ann " + tag);
		signIn(join("Bob " + tag));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		openPeople(main.get());
		// Waits for the first people load so that later waits cover only the search's requests.
		idleUntil(() -> !requestsPending());
		shadowOf(main.get()).clickMenuItem(R.id.action_people_search);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The main activity is stopped as it would be behind the search screen.
		main.pause().stop();
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		SearchView field = (SearchView) shadowOf(search.get()).getOptionsMenu().findItem(R.id.action_search).getActionView();
		field.setQuery(tag, false);
		// The query is cleared at once, so the answer for the tag must not fill the list
		// afterwards.
		field.setQuery("", false);
		idleUntil(() -> !requestsPending());
		assertTrue(names(search.get()).isEmpty());
		field.setQuery("nobody " + tag, false);
		// The search screen is destroyed with this query's request outstanding; its late answer
		// must be dropped without error.
		search.pause().stop().destroy();
		idleUntil(() -> !requestsPending());
	}
}
