/*
 * Drives the spot screens end to end under Robolectric against the base class's stub server. Each
 * test signs an angler in and seeds spots, follows or catches through the base class's helpers. It
 * then opens MainActivity or DetailedActivity, clicks views and menu items, and polls with
 * idleUntil until the lists, markers or texts match. Activities started by a click are reached
 * through next or nextController. Results are handed back by hand with receiveResult, so each test
 * performs the steps Android would do between screens. The static helpers at the end build the
 * spot-details intent, open the near-me list and find the map inside nested fragments.
 */
package com.zalvitro.spots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.google.gson.JsonObject;
import com.zalvitro.DetailedActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Spot;
import com.zalvitro.fish.AnglerTestBase;
import com.zalvitro.fragment.SpotsFragment;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.util.GsonHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

public class SpotsTest extends AnglerTestBase {

	@Test
	public void drawerShowsNearSpotsOnListMapAndFavourites() throws Exception {
		String tag = tag();
		Angler me = signIn("Near " + tag);
		// The returned pair is used as latitude then longitude, the same order addSpot takes them
		// in below.
		double[] at = somewhereAlone();
		// The three offsets are in degrees of latitude: 0.01 is about 1.1 km, 0.02 about 2.2 km,
		// and 3 is over 300 km. The near list should hold only the first two, closest first.
		addSpot(me, "Far Weir " + tag, at[0] + 0.02, at[1], "");
		addSpot(me, "Close Pool " + tag, at[0] + 0.01, at[1], "");
		addSpot(me, "Other Town " + tag, at[0] + 3, at[1], "");
		MainActivity main = spotsNearMe();
		idleUntil(() -> rowTexts(main).equals(List.of("Close Pool " + tag, "Far Weir " + tag)));
		((CheckBox) ((ListView) main.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.spot_favorite)).performClick();
		idleUntilAnswered();
		// With only Far Weir ticked, the favourites sort must show that single row.
		pick(main, SpotsFragment.SpotsSortMode.FAVORITES);
		idleUntil(() -> rowTexts(main).equals(List.of("Far Weir " + tag)));

		pick(main, SpotsFragment.SpotsSortMode.NEAR_ME);
		// The sort goes back to near me before the map opens, so the markers show the same two
		// spots as the near list.
		pick(main, SpotsFragment.SpotsViewMode.MAP);
		// Three markers means the two near spots plus the device's own marker. The null check is
		// needed because map returns null until a map fragment is attached.
		idleUntil(() -> map(main) != null && map(main).getMarkers().size() == 3);
		assertEquals(List.of("Close Pool " + tag, "Far Weir " + tag, "My location"),
				map(main).getMarkers().stream().map(m -> m.getTitle()).collect(Collectors.toList()));
		// Marker 1 is Far Weir in the order asserted just above.
		map(main).clickMarker(map(main).getMarkers().get(1));
		ViewGroup panel = (ViewGroup) main.findViewById(R.id.bottom_container);
		// The last child of the bottom panel is the control that opens the chosen marker's
		// details. The next activity's title proves which spot it opened.
		panel.getChildAt(panel.getChildCount() - 1).performClick();
		assertEquals("Far Weir " + tag, next(main).getActionBar().getTitle());
	}

	@Test
	public void mapWithoutSpotsNearShowsTheDevice() throws Exception {
		signIn("Lone " + tag());
		double[] at = somewhereAlone();
		MainActivity main = spotsNearMe();
		idleUntilAnswered();
		pick(main, SpotsFragment.SpotsViewMode.MAP);
		// With no spot nearby, the only marker is the device's, and the camera should centre on
		// the device's longitude.
		idleUntil(() -> map(main) != null && map(main).getMarkers().size() == 1);
		assertEquals(at[1], map(main).getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void profileOpensCreatedFollowedAndFavouriteSpots() throws Exception {
		String tag = tag();
		Angler me = signIn("Owner " + tag);
		addSpot(me, "Mine " + tag, -31.9, 115.8, "");
		// Another angler creates a spot and this angler follows it, so the profile has one created
		// spot and one followed spot.
		call(me, "spot_follow", "spot_id", addSpot(angler("Other"), "Theirs " + tag, -31.95, 115.85, "").get("id").getAsString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.drawer_profile_container).performClick();
		idleUntilAnswered();
		main.findViewById(R.id.profile_user_spots_created).performClick();
		Activity created = next(main);
		idleUntil(() -> rowTexts(created).equals(List.of("Mine " + tag)));
		main.findViewById(R.id.profile_user_spots_following).performClick();
		Activity followed = next(main);
		idleUntil(() -> rowTexts(followed).equals(List.of("Theirs " + tag)));
		// The favourites sort on the created-spots screen lists the followed spot and not the
		// created one.
		pick(created, SpotsFragment.SpotsSortMode.FAVORITES);
		idleUntil(() -> rowTexts(created).equals(List.of("Theirs " + tag)));
	}

	@Test
	public void spotAddedWhileFavouritesShownStaysOutOfThem() throws Exception {
		String tag = tag();
		Angler me = signIn("Keeper " + tag);
		double[] at = somewhereAlone();
		call(me, "spot_follow", "spot_id", addSpot(angler("Other"), "Liked " + tag, at[0], at[1], "").get("id").getAsString());
		// A controller is kept, unlike the other tests, because the main screen must be paused,
		// stopped and restarted by hand around the add-spot screen.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		openDrawerItem(main.get(), 4);
		idleUntilAnswered();
		pick(main.get(), SpotsFragment.SpotsSortMode.FAVORITES);
		idleUntil(() -> rowTexts(main.get()).equals(List.of("Liked " + tag)));
		shadowOf(main.get()).clickMenuItem(R.id.action_spots_add);
		// The intent is peeked rather than taken, so nextController can still open the add-spot
		// screen from it.
		Intent addIntent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
		// Stopping the main screen here copies what Android does when the add-spot screen covers
		// it.
		main.pause().stop();
		ActivityController<Activity> input = nextController(main.get());
		// The location field fills in with a comma-separated coordinate pair once a position is
		// known, so the spot can be saved only after this.
		idleUntil(() -> SpotInputTest.text(input.get(), R.id.add_spot_map_location).contains(","));
		((TextView) input.get().findViewById(R.id.add_spot_name)).setText("New " + tag);
		shadowOf(input.get()).clickMenuItem(R.id.action_add_spot);
		idleUntil(input.get()::isFinishing);
		input.pause();
		// The add-spot screen's result goes back to the main screen before it restarts, just as
		// Android delivers a result before onRestart.
		shadowOf(main.get()).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(input.get()).getResultIntent());
		main.restart().resume();
		idleUntilAnswered();
		// The new spot is neither followed nor favourited, so the favourites list must stay as it
		// was.
		assertEquals(List.of("Liked " + tag), rowTexts(main.get()));
	}

	@Test
	public void detailsShowCaughtFishLadderAuthorAndFollow() throws Exception {
		String tag = tag();
		Angler me = signIn("Visitor " + tag), ann = angler("Ann " + tag), bob = angler("Bob " + tag);
		double[] at = somewhereAlone();
		String spot = addSpot(ann, "Reef " + tag, at[0], at[1], "1").get("id").getAsString();
		addCatch(ann, 5, 100, 4, at[0], at[1]);
		addCatch(bob, 5, 120, 3, at[0], at[1]);
		addCatch(bob, 6, 50, 2, at[0], at[1]);
		MainActivity main = spotsNearMe();
		idleUntil(() -> rowTexts(main).contains("Reef " + tag));
		tapRow(main, "Reef " + tag);
		Activity details = next(main);
		idleUntil(() -> visibleTexts(details).containsAll(List.of("Bob " + tag, "Snapper")));
		List<String> texts = visibleTexts(details);
		assertTrue(texts.containsAll(List.of("Reef " + tag, "Ann " + tag, "Australian Bass", "Yellowfin Bream")));
		// lastIndexOf is used because Ann's name also appears as the spot's author. The comparison
		// is then between ladder rows, where Bob must rank above Ann.
		assertTrue(texts.indexOf("Bob " + tag) < texts.lastIndexOf("Ann " + tag));
		// The visitor did not create the spot, so the edit control is hidden.
		assertEquals(View.GONE, details.findViewById(R.id.spot_edit).getVisibility());

		((CheckBox) shadowOf(details).getOptionsMenu().findItem(R.id.action_follow).getActionView()).performClick();
		idleUntilAnswered();
		assertEquals("You are now following this spot.", ShadowToast.getTextOfLatestToast());
		assertTrue(call(me, "followers", "id", spot, "type", "3", "followers", "1").toString().contains("Visitor " + tag));

		// Robolectric resolves no intents by default, so a mail handler is registered for mailto.
		// Without it, the send-photo click could find no app and start nothing.
		shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "feedback@anglerapp.example", null)), ShadowResolveInfo.newResolveInfo("Mail", "mail.app"));
		details.findViewById(R.id.spot_send_img).performClick();
		assertEquals("Photo for the spot Reef " + tag, shadowOf(details).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		details.findViewById(R.id.ladder_more).performClick();
		Activity board = next(details);
		idleUntil(() -> allRows(board).contains("Ann " + tag));
		// The full ladder keeps the order of the short one on the details screen: Bob before Ann.
		assertTrue(allRows(board).indexOf("Bob " + tag) < allRows(board).indexOf("Ann " + tag));
	}

	@Test
	public void searchOpensSpotAndMovesListToPlace() throws Exception {
		String tag = tag();
		Angler me = signIn("Seeker " + tag);
		somewhereAlone();
		addSpot(me, "Quay " + tag, -33.8501, 151.2201, "");
		MainActivity main = spotsNearMe();
		idleUntilAnswered();
		shadowOf(main).clickMenuItem(R.id.action_spots_search);
		// The search screen is started for a result. Its intent is kept to deliver that result by
		// hand later.
		Intent searchIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity search = next(main);
		SearchView field = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// The query uses lower case while the spot's name is capitalised, so the search must match
		// regardless of case.
		field.setQuery("quay " + tag, true);
		idleUntil(() -> rowTexts(search).equals(List.of("Quay " + tag)));
		tapRow(search, "Quay " + tag);
		assertEquals("Quay " + tag, next(search).getActionBar().getTitle());

		field.setQuery("sydney harb", true);
		idleUntil(() -> rowTexts(search).contains("Sydney Harbour, New South Wales, AU, 2000"));
		tapRow(search, "Sydney Harbour, New South Wales, AU, 2000");
		// Picking a place, unlike a spot, finishes the search screen with a result instead of
		// opening details.
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		// The spot lies next to the place's coordinates, so the main list, moved there, shows it.
		idleUntil(() -> rowTexts(main).contains("Quay " + tag));
	}

	@Test
	public void detailsLeftWhileLoadingLoadOnReturn() throws Exception {
		String tag = tag();
		Angler me = signIn("Brief " + tag);
		double[] at = somewhereAlone();
		JsonObject spot = addSpot(me, "Pier " + tag, at[0], at[1], "1");
		addCatch(angler("Bob " + tag), 1, 80, 2, at[0], at[1]);
		// The activity is not idled after resume, so the details requests are still pending when
		// it is stopped. Loading must complete after restart and leave the edit control enabled
		// for the owner.
		ActivityController<DetailedActivity> details = Robolectric.buildActivity(DetailedActivity.class, openSpot(spot)).create().start().resume();
		details.pause().stop();
		details.restart().resume();
		idleUntil(() -> visibleTexts(details.get()).containsAll(List.of("Australian Bass", "Bob " + tag)));
		assertTrue(details.get().findViewById(R.id.spot_edit).isEnabled());
	}

	@Test
	public void detailsSayWhenLadderFails() throws Exception {
		String tag = tag();
		Angler me = signIn("Gone " + tag);
		double[] at = somewhereAlone();
		JsonObject spot = addSpot(me, "Washed Out " + tag, at[0], at[1], "1");
		Activity details = Robolectric.buildActivity(DetailedActivity.class, openSpot(spot)).setup().get();
		idleUntilAnswered();
		// The spot is deleted only after the details loaded. The following sort change then makes
		// a fresh ladder request fail, and its error must appear on screen.
		call(me, "spot_delete", "spot_id", spot.get("id").getAsString());
		((RadioGroup) details.findViewById(R.id.spot_sort)).check(R.id.spot_sort_heaviest);
		idleUntil(() -> visibleTexts(details).contains("Error: Unknown spot"));
	}

	/** The main screen's intent for the spot's details; the main screen is then left. */
	static Intent openSpot(JsonObject spot) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The JSON from the stub becomes a Spot through the app's own Gson setup, so fields are
		// read the way the app reads them.
		main.get().onSpotSelected(GsonHelper.getGsonNewInstance(main.get()).fromJson(spot, Spot.class));
		// Stopping the main screen makes the started details intent available as the next started
		// activity.
		main.pause().stop();
		return shadowOf(main.get()).getNextStartedActivity();
	}

	/** The drawer's spots near the device. */
	static MainActivity spotsNearMe() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drawer item 4 is the spots item the tests use for the near-me list.
		openDrawerItem(main, 4);
		return main;
	}

	static GoogleMap map(Activity a) {
		return map(a.getFragmentManager());
	}

	/**
	 * Searches fragments depth first, going into each non-map fragment's children, and returns the
	 * first ListenerMapFragment's map that is not null. It returns null when no map is attached
	 * yet, which the polling callers test for.
	 */
	static GoogleMap map(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			GoogleMap m = f instanceof ListenerMapFragment ? ((ListenerMapFragment) f).getExtendedMap() : map(f.getChildFragmentManager());
			if (m != null) {
				return m;
			}
		}
		return null;
	}
}
