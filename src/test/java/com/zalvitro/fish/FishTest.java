/*
 * Robolectric tests of the fish list that the main drawer opens at position 2, and of the same
 * list inside PickerActivity. Tests change state on the stub directly or through the list's follow
 * checkboxes, then compare the stub's followers_count before and after. fishList waits for the
 * "Australian Bass" row as the sign the first page has loaded. followBox scrolls the named row
 * into view and takes its checkbox by matching the row's index among visible texts to the
 * ListView's child index.
 */
package com.zalvitro.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalvitro.MainActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.fragment.FishFragment;
import com.zalvitro.util.SharedPreferenceHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FishTest extends AnglerTestBase {

	@Test
	public void drawerListsFishInModesAndFilters() throws Exception {
		// A fresh angler follows only fish 7 here, so the favourites mode should show King George
		// Whiting alone.
		call(signIn("Lister"), "fish_follow", "fish_id", "7");
		MainActivity main = fishList();
		// The first three rows in the default mode, in alphabetical order.
		assertEquals(List.of("Australian Bass", "Australian Salmon", "Barramundi"), rowTexts(main).subList(0, 3));
		pick(main, FishFragment.FishViewMode.FAVORITES);
		idleUntil(() -> rowTexts(main).equals(List.of("King George Whiting")));
		pick(main, FishFragment.FishViewMode.ALL);
		idleUntil(() -> rowTexts(main).size() > 1);
		MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.action_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("cod", false);
		idleUntil(() -> rowTexts(main).equals(List.of("Murray Cod")));
	}

	@Test
	public void followBoxFollowsAndUnfollowsFish() throws Exception {
		Angler me = signIn("Follower");
		int before = followers(me, 2);
		MainActivity main = fishList();
		followBox(main, "Murray Cod").performClick();
		idleUntilAnswered();
		assertEquals(before + 1, followers(me, 2));
		assertEquals("You are now following this fish.", ShadowToast.getTextOfLatestToast());
		followBox(main, "Murray Cod").performClick();
		// Unfollowing is checked only through the count returning to before.
		idleUntil(() -> followers(me, 2) == before);
	}

	@Test
	public void followRolledBackAndSignedOutWhenSessionExpired() throws Exception {
		Angler me = signIn("Expired");
		int before = followers(me, 1);
		MainActivity main = fishList();
		// Overwriting the stored session makes the next follow fail on the stub; the box must be
		// rolled back, the count unchanged and InitialActivity started.
		SharedPreferenceHelper.saveSession(main, "expired");
		followBox(main, "Australian Bass").performClick();
		idleUntilAnswered();
		assertFalse(followBox(main, "Australian Bass").isChecked());
		assertEquals(before, followers(me, 1));
		assertEquals("com.zalvitro.InitialActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickerReturnsOneFishOrSeveral() throws Exception {
		signIn("Picker");
		Context c = RuntimeEnvironment.getApplication();
		PickerActivity one = Robolectric.buildActivity(PickerActivity.class,
				PickerActivity.getLaunchIntent(c, FishFragment.class, null, "Pick a fish").putExtra("followless", true)).setup().get();
		scrollTo(one, "Murray Cod");
		assertEquals(View.GONE, followBox(one, "Murray Cod").getVisibility());
		tapRow(one, "Murray Cod");
		assertTrue(one.isFinishing());
		assertEquals(2, ((Fish) shadowOf(one).getResultIntent().getParcelableExtra(PickerActivity.PICKER_RESULT)).getId());

		Bundle args = new Bundle();
		args.putBoolean(FishFragment.ARG_MULTI_CHOICE, true);
		PickerActivity many = Robolectric.buildActivity(PickerActivity.class,
				PickerActivity.getLaunchIntent(c, FishFragment.class, args, "Fish at this spot", true)).setup().get();
		// Barramundi is tapped twice, which unselects it, so the result keeps Murray Cod and
		// Australian Bass in the order they were tapped.
		for (String name : new String[] {"Murray Cod", "Barramundi", "Australian Bass", "Barramundi"}) {
			tapRow(many, name);
		}
		done(many);
		List<Fish> picked = shadowOf(many).getResultIntent().getParcelableArrayListExtra(PickerActivity.PICKER_RESULT);
		assertEquals(List.of("Murray Cod", "Australian Bass"), picked.stream().map(Fish::getName).collect(Collectors.toList()));
	}

	@Test
	public void listLeftWhileLoadingLoadsOnReturn() throws Exception {
		signIn("Returner");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		openDrawerItem(main.get(), 2);
		// Running pending transactions attaches the list fragment before the activity is paused
		// and stopped while its load is still pending.
		main.get().getFragmentManager().executePendingTransactions();
		main.pause().stop();
		main.restart().resume();
		idleUntil(() -> rowTexts(main.get()).contains("Australian Bass"));
	}

	static MainActivity fishList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerItem(main, 2);
		idleUntil(() -> rowTexts(main).contains("Australian Bass"));
		return main;
	}

	static int followers(Angler a, int fish) throws Exception {
		return call(a, "fish_profile", "fish_id", "" + fish).getAsJsonObject("fish").get("followers_count").getAsInt();
	}

	static CheckBox followBox(Activity a, String name) throws Exception {
		scrollTo(a, name);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// The index among visible first texts is used as the ListView child index; this holds only
		// if every visible row has a first text.
		return (CheckBox) list.getChildAt(rowTexts(a).indexOf(name)).findViewById(R.id.fish_favorite);
	}
}
