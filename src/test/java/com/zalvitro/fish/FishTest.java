package com.zalvitro.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalvitro.MainActivity;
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

	static int followers(Angler a, int fish) throws Exception {
		return call(a, "fish_profile", "fish_id", "" + fish).getAsJsonObject("fish").get("followers_count").getAsInt();
	}

	static CheckBox followBox(MainActivity main, String name) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.fish_title)).getText().toString())) {
				return (CheckBox) list.getChildAt(i).findViewById(R.id.fish_favorite);
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
