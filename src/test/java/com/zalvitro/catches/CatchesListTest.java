/*
 * Covers the catches screens. It tests the drawer's near-device list with its sort and view
 * dropdowns and its map markers, the paged lists for one angler, one fish and one spot, and moving
 * the list to a searched place. Catches are posted through the app's own requests. Each screen is
 * read with shown(), which returns catch ids in display order.
 */
package com.zalvitro.catches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalvitro.*;
import com.zalvitro.entity.*;
import com.zalvitro.fragment.CatchesFragment.CatchesSort;
import com.zalvitro.fragment.CatchesFragment.CatchesView;
import com.zalvitro.fragment.CatchesMapFragment;

import java.util.Arrays;

import org.junit.Test;

public class CatchesListTest extends CatchesTestBase {

	/**
	 * Finds the dropdown entry tagged with the given enum value (a sort or view choice), clicks
	 * it, and lets the main looper run.
	 */
	static void choose(Activity a, Object item) {
		a.findViewById(R.id.dropdown_layout).findViewWithTag(item).performClick();
		idle();
	}

	@Test
	public void catchesNearTheDeviceFromTheDrawer() throws Exception {
		signIn("Near");
		int heavy = postCatch(3, 2500, 45, -23.70, 133.88).getId();
		int light = postCatch(4, 1200, 30, -23.71, 133.87).getId();
		// This catch is far from the device, so it must stay out of the list.
		postCatch(6, 5000, 80, -30.75, 121.47);
		deviceAt(-23.70, 133.88);
		MainActivity main = catchesFromDrawer();
		idleUntil(() -> shown(main).size() == 2);
		// By default the later-posted light catch comes first, and HEAVIEST then puts the 2500 g
		// catch ahead.
		assertEquals(Arrays.asList(light, heavy), shown(main));
		choose(main, CatchesSort.HEAVIEST);
		idleUntil(() -> shown(main).equals(Arrays.asList(heavy, light)));
		choose(main, CatchesView.GALLERY);
		// Switching to the gallery keeps the heaviest-first order.
		assertEquals(Arrays.asList(heavy, light), shown(main));
		choose(main, CatchesView.MAP);
		CatchesMapFragment map = catchesMap(main, R.id.drawer_content);
		assertEquals(2, map.getMarkers().size());
		// Clicking marker 1 fills the bottom panel with the 1.2 kg catch, and the panel's last
		// child opens that catch's detail screen.
		map.onMarkerClick(map.getMarkers().get(1));
		assertTrue(shows(main, "1.2 kg"));
		ViewGroup panel = main.findViewById(R.id.bottom_container);
		panel.getChildAt(panel.getChildCount() - 1).performClick();
		assertTrue(shows(open(main), "1.2 kg"));
	}

	@Test
	public void catchesOfAnAnglerAFishAndASpotArePaged() throws Exception {
		User me = signIn("Pager");
		Spot pool = postSpot("Pager Pool", -19.26, 146.81);
		// Twenty catches at the spot fill a first page, and the catch 0.1 degree away only arrives
		// when the next page loads.
		for (int i = 0; i < 20; i++) {
			postCatch(3, 1000 + i, 30, -19.26, 146.81);
		}
		FishCatch away = postCatch(11, 700, 25, -19.36, 146.81);
		MainActivity main = start(MainActivity.class, null);
		main.onShowUserCatches(me);
		DetailedActivity mine = open(main);
		idleUntil(() -> shown(mine).size() == 20);
		((ListView) mine.findViewById(android.R.id.list)).setSelection(19);
		// Selecting row 19, the last one loaded, triggers loading the next page.
		idleUntil(() -> shown(mine).size() == 21);
		// The catch posted last heads the angler's list.
		assertEquals(away.getId(), (int) shown(mine).get(0));
		mine.onShowFishCatches(away.getFish());
		DetailedActivity ofFish = open(mine);
		idleUntil(() -> shown(ofFish).contains(away.getId()));
		mine.onShowSpotCatches(pool);
		DetailedActivity atSpot = open(mine);
		idleUntil(() -> shown(atSpot).size() == 20);
		// The spot's list holds only the 20 catches at its coordinates.
		assertFalse(shown(atSpot).contains(away.getId()));
	}

	@Test
	public void searchedPlaceShowsItsCatches() throws Exception {
		signIn("Seeker");
		int there = postCatch(8, 1500, 35, -42.88, 147.33).getId();
		deviceAt(-25.0, 120.0);
		MainActivity main = catchesFromDrawer();
		shadowOf(main).clickMenuItem(R.id.action_catches_search);
		SearchActivity search = open(main);
		SearchView field = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// Submitting "darwin" only checks that results show, while the "derwent" result is the
		// place the catch was posted near.
		field.setQuery("darwin", true);
		idleUntil(() -> shows(search, "Darwin Harbour, Northern Territory, AU, 0800"));
		field.setQuery("derwent", true);
		idleUntil(() -> shows(search, "Derwent Estuary, Tasmania, AU, 7000"));
		tapRow(search, 0);
		back(main, search);
		// Back on main, the list moves to the chosen place and must include the catch posted
		// there.
		idleUntil(() -> shown(main).contains(there));
	}
}
