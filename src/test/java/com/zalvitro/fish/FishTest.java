package com.zalvitro.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalvitro.MainActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.entity.Fish;
import com.zalvitro.R;
import com.zalvitro.fragment.FishFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FishTest extends AnglerTestBase {

	@Test
	public void drawerListsFishInModesAndFilters() throws Exception {
		Angler me = signIn("Lister");
		call(me, "fish_follow", "fish_id", "7");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerItem(main, 2);
		idleUntil(() -> visibleTexts(main).contains("Australian Bass"));
		assertEquals("Barramundi", rowTexts(main).get(0));

		pick(main, FishFragment.FishViewMode.FAVORITES);
		idleUntil(() -> rowTexts(main).equals(java.util.Arrays.asList("King George Whiting")));

		pick(main, FishFragment.FishViewMode.ALL);
		idleUntil(() -> rowTexts(main).size() > 1);
		android.view.MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.action_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("cod", false);
		idleUntil(() -> rowTexts(main).equals(java.util.Arrays.asList("Murray Cod")));
	}

	@Test
	public void followBoxFollowsAndUnfollowsFish() throws Exception {
		Angler me = signIn("Follower");
		int before = followers(me, 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerItem(main, 2);
		idleUntil(() -> rowTexts(main).contains("Murray Cod"));
		followBox(main, "Murray Cod").performClick();
		idleUntilAnswered();
		assertEquals(before + 1, followers(me, 2));
		assertEquals("You are now following this fish.", ShadowToast.getTextOfLatestToast());
		followBox(main, "Murray Cod").performClick();
		idleUntil(() -> followers(me, 2) == before);
	}

	@Test
	public void followRolledBackAndSignedOutWhenSessionExpired() throws Exception {
		Angler me = signIn("Expired");
		int before = followers(me, 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerItem(main, 2);
		idleUntil(() -> rowTexts(main).contains("Australian Bass"));
		com.zalvitro.util.SharedPreferenceHelper.saveSession(main, "expired");
		followBox(main, "Australian Bass").performClick();
		idleUntilAnswered();
		assertTrue(!followBox(main, "Australian Bass").isChecked());
		assertEquals(before, followers(me, 1));
		assertEquals("com.zalvitro.InitialActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickerReturnsOneFishOrSeveral() throws Exception {
		signIn("Picker");
		android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
		android.content.Intent single = PickerActivity.getLaunchIntent(c, FishFragment.class, null, "Pick a fish").putExtra("followless", true);
		PickerActivity one = Robolectric.buildActivity(PickerActivity.class, single).setup().get();
		idleUntil(() -> rowTexts(one).contains("Murray Cod"));
		assertEquals(android.view.View.GONE, followBox(one, "Murray Cod").getVisibility());
		tapRow(one, "Murray Cod");
		assertTrue(one.isFinishing());
		assertEquals(2, ((Fish) shadowOf(one).getResultIntent().getParcelableExtra(PickerActivity.PICKER_RESULT)).getId());

		android.os.Bundle args = new android.os.Bundle();
		args.putBoolean(FishFragment.ARG_MULTI_CHOICE, true);
		PickerActivity many = Robolectric.buildActivity(PickerActivity.class,
				PickerActivity.getLaunchIntent(c, FishFragment.class, args, "Fish at this spot", true)).setup().get();
		idleUntil(() -> rowTexts(many).contains("Murray Cod"));
		tapRow(many, "Murray Cod");
		tapRow(many, "Barramundi");
		tapRow(many, "Australian Bass");
		tapRow(many, "Barramundi");
		many.getActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
		java.util.List<Fish> picked = shadowOf(many).getResultIntent().getParcelableArrayListExtra(PickerActivity.PICKER_RESULT);
		assertEquals("[Murray Cod, Australian Bass]", picked.stream().map(Fish::getName).collect(java.util.stream.Collectors.toList()).toString());
	}

	static int followers(Angler a, int fish) throws Exception {
		return call(a, "fish_profile", "fish_id", "" + fish).getAsJsonObject("fish").get("followers_count").getAsInt();
	}

	static CheckBox followBox(android.app.Activity main, String name) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.fish_title)).getText().toString())) {
				return (CheckBox) list.getChildAt(i).findViewById(R.id.fish_favorite);
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
