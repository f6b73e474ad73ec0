package com.zalvitro.spots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.zalvitro.DetailedActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.fish.AnglerTestBase;
import com.zalvitro.fragment.SpotsFragment;
import com.zalvitro.fragment.map.ListenerMapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SpotsTest extends AnglerTestBase {

	@Test
	public void drawerShowsNearSpotsOnListMapAndFavourites() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		Angler me = signIn("Near " + tag);
		double[] at = somewhereAlone();
		addSpot(me, "Far Weir " + tag, at[0] + 0.02, at[1], "");
		addSpot(me, "Close Pool " + tag, at[0] + 0.01, at[1], "");
		addSpot(me, "Other Town " + tag, at[0] + 3, at[1], "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerItem(main, 4);
		idleUntil(() -> rowTexts(main).size() == 2);
		assertEquals(List.of("Close Pool " + tag, "Far Weir " + tag), rowTexts(main));

		ListView list = (ListView) main.findViewById(android.R.id.list);
		((CheckBox) list.getChildAt(1).findViewById(R.id.spot_favorite)).performClick();
		idleUntilAnswered();
		pick(main, SpotsFragment.SpotsSortMode.FAVORITES);
		idleUntil(() -> rowTexts(main).equals(List.of("Far Weir " + tag)));

		pick(main, SpotsFragment.SpotsSortMode.NEAR_ME);
		pick(main, SpotsFragment.SpotsViewMode.MAP);
		idleUntil(() -> markers(main).size() == 3);
		assertEquals(List.of("Close Pool " + tag, "Far Weir " + tag, "My location"), markers(main));
		GoogleMap map = map(main);
		map.clickMarker(map.getMarkers().get(1));
		android.view.ViewGroup panel = (android.view.ViewGroup) main.findViewById(R.id.bottom_container);
		panel.getChildAt(panel.getChildCount() - 1).performClick();
		Activity details = next(main);
		assertEquals("Far Weir " + tag, details.getActionBar().getTitle());
	}

	@Test
	public void profileOpensCreatedAndFollowedSpots() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		Angler me = signIn("Owner " + tag), other = angler("Other " + tag);
		addSpot(me, "Mine " + tag, -31.9, 115.8, "");
		int theirs = addSpot(other, "Theirs " + tag, -31.95, 115.85, "").get("id").getAsInt();
		call(me, "spot_follow", "spot_id", "" + theirs);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.drawer_profile_container).performClick();
		idleUntilAnswered();
		main.findViewById(R.id.profile_user_spots_created).performClick();
		Activity created = next(main);
		idleUntil(() -> rowTexts(created).equals(List.of("Mine " + tag)));
		main.findViewById(R.id.profile_user_spots_following).performClick();
		Activity followed = next(main);
		idleUntil(() -> rowTexts(followed).equals(List.of("Theirs " + tag)));
	}

	@Test
	public void searchOpensSpotAndMovesListToPlace() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		Angler me = signIn("Seeker " + tag);
		somewhereAlone();
		addSpot(me, "Quay " + tag, -33.8501, 151.2201, "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerItem(main, 4);
		idleUntilAnswered();
		shadowOf(main).clickMenuItem(R.id.action_spots_search);
		android.content.Intent searchIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity search = next(main);
		android.widget.SearchView field = (android.widget.SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
		field.setQuery("quay " + tag, true);
		idleUntil(() -> rowTexts(search).equals(List.of("Quay " + tag)));
		tapRow(search, "Quay " + tag);
		assertEquals("Quay " + tag, next(search).getActionBar().getTitle());

		field.setQuery("sydney harb", true);
		idleUntil(() -> rowTexts(search).contains("Sydney Harbour, New South Wales, AU, 2000"));
		tapRow(search, "Sydney Harbour, New South Wales, AU, 2000");
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		idleUntil(() -> rowTexts(main).contains("Quay " + tag));
	}

	static GoogleMap map(Activity a) {
		return map(a.getFragmentManager());
	}

	static GoogleMap map(android.app.FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			GoogleMap m = f instanceof ListenerMapFragment ? ((ListenerMapFragment) f).getExtendedMap() : map(f.getChildFragmentManager());
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	static List<String> markers(Activity a) {
		List<String> titles = new ArrayList<String>();
		if (map(a) != null) {
			for (Marker m : map(a).getMarkers()) {
				titles.add(m.getTitle());
			}
		}
		return titles;
	}
}
