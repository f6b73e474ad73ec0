/*
 * Tests the tournament screens against seeded tournaments. The list is opened from the drawer,
 * details and ladders are opened by tapping rows, and each started DetailedActivity or
 * PickerActivity is built by hand from the intent the previous screen started. Entries are seeded
 * through Steps, and each entry or report is checked on screen or on the stub server. Several
 * tests also recreate activities or stop the Volley queue to check that state and pending requests
 * survive lifecycle changes. The static helpers chain: tournaments opens the list, open and
 * openScreen open one tournament, and tapRow and entryPicture go deeper through the ladder.
 */
package com.zalvitro.tournaments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.androidmapsextensions.Circle;
import com.zalvitro.AppTestBase;
import com.zalvitro.DetailedActivity;
import com.zalvitro.ImageViewActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.challenges.Steps;
import com.zalvitro.entity.Tournament;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.DrawerFragment;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Seed: "Harbour Flathead Classic" runs (longest catch, flathead 4 from 36 cm, 200 km round Sydney), "Native Fish Month" starts later, "Bay Whiting Bash" is closed. */
public class TournamentsTest extends AppTestBase {

	/**
	 * LAT matches the centre of the seeded area circle asserted below. Both values are used as the
	 * place of seeded entries.
	 */
	static final double LAT = -33.85, LON = 151.22;

	/** The main screen with the drawer's Tournaments item chosen and the list loaded. */
	static MainActivity tournaments() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.drawer_menu_list)).performItemClick(null, DrawerFragment.MENU_TOURNAMENTS, 0);
		// The empty-container view must exist and the closed tournament's name must be visible
		// before the list counts as loaded.
		idleUntil(() -> main.findViewById(R.id.tournament_empty_container) != null && visibleTexts(main).contains("Bay Whiting Bash"));
		return main;
	}

	static DetailedActivity open(MainActivity main, String name) {
		return openScreen(main, name).get();
	}

	static ActivityController<DetailedActivity> openScreen(MainActivity main, String name) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		View row = Steps.rowWith(list, name);
		// The row's child index serves as its item position. This holds only while the list shows
		// its first row at the top, as a freshly loaded short list does.
		list.performItemClick(row, list.indexOfChild(row), 0);
		// setup runs create, start and resume, so the details screen starts loading at once.
		return Robolectric.buildActivity(DetailedActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** What the activity started from a tap on the ladder row showing the name, opened. */
	static DetailedActivity tapRow(DetailedActivity d, ViewGroup ladder, String name) {
		Steps.rowWith(ladder, name).performClick();
		return Robolectric.buildActivity(DetailedActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
	}

	@Test
	public void drawerListsTournamentsThatOpen() throws Exception {
		Steps.signIn("Kim List");
		MainActivity main = tournaments();
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		View open = Steps.rowWith(list, "Harbour Flathead Classic"), closed = Steps.rowWith(list, "Bay Whiting Bash");
		// The description line of an open tournament begins with its first prize followed by a
		// separator.
		assertTrue(((android.widget.TextView) open.findViewById(R.id.tournament_description)).getText().toString().startsWith("A new kayak | "));
		assertEquals(View.INVISIBLE, open.findViewById(R.id.tournament_closed).getVisibility());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.tournament_closed).getVisibility());
		// The row's background becomes a BitmapDrawable only after the tournament image has
		// loaded.
		idleUntil(() -> open.getBackground() instanceof BitmapDrawable);
		DetailedActivity d = open(main, "Harbour Flathead Classic");
		assertEquals("Harbour Flathead Classic", d.getActionBar().getTitle());
	}

	@Test
	public void detailsShowDescriptionPrizesRulesFishAndArea() throws Exception {
		Steps.signIn("Lu Details");
		MainActivity main = tournaments();
		final DetailedActivity d = open(main, "Harbour Flathead Classic");
		// The Flathead minimum is shown last to load, so it is the signal that the whole details
		// view is filled in.
		idleUntil(() -> visibleTexts(d).contains("minimum 36.0cm"));
		List<String> texts = visibleTexts(d);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour Flathead Classic: the longest single catch wins.", "1st", "Fishing kayak",
				"The angler is in the photo", "Up to 5 entries per angler", "Flathead", "Bream", "minimum 25.0cm")));
		// The details fragment sits as the first child of the content fragment, and the map
		// fragment is nested one level further down.
		Fragment details = d.getFragmentManager().findFragmentById(R.id.activity_content).getChildFragmentManager().getFragments().get(0);
		ListenerMapFragment map = (ListenerMapFragment) details.getChildFragmentManager().findFragmentById(R.id.add_catch_map_fragment);
		Circle area = map.getExtendedMap().getCircles().get(0);
		// The radius is in metres: 200000 m is the seeded 200 km area.
		assertEquals(200000, area.getRadius(), 0);
		assertEquals(LAT, area.getCenter().latitude, 1e-9);
		// not started yet: no photo rules, no entering
		DetailedActivity later = open(main, "Native Fish Month");
		assertTrue(visibleTexts(later).containsAll(Arrays.asList("Native Fish Month: catch as many game fish as you can.", later.getString(R.string.tournament_not_ready_photo_rules))));
		assertFalse(shadowOf(later).getOptionsMenu().findItem(R.id.tournament_enter_action).isVisible());
	}

	@Test
	public void detailsComeBackWhenTheScreenIsRecreated() throws Exception {
		Steps.signIn("Rae Rotate");
		ActivityController<DetailedActivity> screen = openScreen(tournaments(), "Harbour Flathead Classic");
		idleUntil(() -> visibleTexts(screen.get()).contains("minimum 36.0cm"));
		// recreate destroys the activity and builds a new one with its saved state. The details
		// must then show again without a new tap.
		final DetailedActivity d = screen.recreate().get();
		idleUntil(() -> visibleTexts(d).contains("minimum 36.0cm"));
	}

	@Test
	public void leavingWhileTheLeaderboardLoadsIsSafe() throws Exception {
		Steps.signIn("Lu Leaving");
		MainActivity main = tournaments();
		// a slow network: the leaderboard is still on its way when the angler goes back
		RequestQueue queue = VolleyHelper.getQueue(main);
		// Stopping the queue keeps the leaderboard request waiting while the screen is created,
		// stopped and destroyed.
		queue.stop();
		openScreen(main, "Harbour Flathead Classic").pause().stop().destroy();
		queue.start();
		// The test passes if delivering the late response to the destroyed screen does not throw.
		idleUntil(() -> !requestsPending());
	}

	@Test
	public void leaderboardRanksAnglersAndOpensTheirEntries() throws Exception {
		User first = Steps.signIn("Mo Longest");
		Steps.enter(0, 1, 4, 99, new Date(), LAT, LON);
		User second = Steps.signIn("Ned Second");
		Steps.enter(0, 1, 5, 98, new Date(), LAT, LON);
		final DetailedActivity d = open(tournaments(), "Harbour Flathead Classic");
		idleUntil(() -> visibleTexts(d).contains(second.getName()));
		List<String> texts = visibleTexts(d);
		// Each ladder row puts the rank text just before the angler's name. Reading it from the
		// text list gives the rank, such as 1 then 2, without knowing other anglers' entries.
		int rank = Integer.parseInt(texts.get(texts.indexOf(first.getName()) - 1));
		assertEquals(String.valueOf(rank + 1), texts.get(texts.indexOf(second.getName()) - 1));
		d.findViewById(R.id.ladder_more).performClick();
		final DetailedActivity full = Robolectric.buildActivity(DetailedActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) full.findViewById(android.R.id.list);
		idleUntil(() -> Steps.rowWith(list, first.getName()) != null);
		View row = Steps.rowWith(list, first.getName());
		// The same child-index-as-position rule as in openScreen applies here.
		list.performItemClick(row, list.indexOfChild(row), 0);
		final DetailedActivity entries = Robolectric.buildActivity(DetailedActivity.class, shadowOf(full).getNextStartedActivity()).setup().get();
		idleUntil(() -> visibleTexts(entries).contains("Flathead"));
		assertEquals(first.getName(), entries.getActionBar().getTitle());
	}

	@Test
	public void enteringACatchShowsTheRank() throws Exception {
		Steps.signIn("Oz Entrant");
		DetailedActivity d = open(tournaments(), "Harbour Flathead Classic");
		shadowOf(d).clickMenuItem(R.id.tournament_enter_action);
		// The entry form is started for a result, which must be taken and handed back to the
		// details screen below.
		Intent form = shadowOf(d).getNextStartedActivityForResult().intent;
		PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, form).setup().get();
		Steps.fillAndSave(picker, 4, 150, LAT, LON);
		// Passing the form's result back makes the details screen start the success screen with
		// the new rank.
		shadowOf(d).receiveResult(form, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		PickerActivity success = Robolectric.buildActivity(PickerActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertTrue(visibleTexts(success).toString(), visibleTexts(success).contains("Your current rank: 1"));
	}

	@Test
	public void entryFormKeepsItsValuesWhenTurned() throws Exception {
		Steps.signIn("Quin Turner");
		DetailedActivity d = open(tournaments(), "Harbour Flathead Classic");
		shadowOf(d).clickMenuItem(R.id.tournament_enter_action);
		ActivityController<PickerActivity> picker = Robolectric.buildActivity(PickerActivity.class, shadowOf(d).getNextStartedActivityForResult().intent).setup();
		// The result is delivered straight to the form's fragment, as the length picker would. A
		// length of 150.0 is shown as "1.5 m", which proves the value survived recreate.
		picker.get().getFragmentManager().findFragmentById(R.id.activity_content).onActivityResult(3004, Activity.RESULT_OK, new Intent().putExtra("length_result", 150.0));
		picker.recreate();
		assertTrue(visibleTexts(picker.get()).contains("1.5 m"));
	}

	@Test
	public void entryFormOpensForATournamentWithoutPhotoRules() throws Exception {
		Steps.signIn("Pia Norules");
		DetailedActivity d = open(tournaments(), "Harbour Flathead Classic");
		shadowOf(d).clickMenuItem(R.id.tournament_enter_action);
		Intent form = shadowOf(d).getNextStartedActivityForResult().intent;
		Tournament t = form.getParcelableExtra("tournament");
		t.setPhotoRules(new ArrayList<String>());
		// The tournament extra is replaced with a copy whose photo rules list is empty. The form
		// must still open and show its photo-rules heading.
		PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, form.putExtra("tournament", t)).setup().get();
		assertTrue(visibleTexts(picker).contains("Photo rules:"));
	}

	/** The image viewer's intent from a tap on the picture of the angler's entry, reached through the ladder. */
	static Intent entryPicture(User me) throws Exception {
		Steps.enter(0, 1, 4, 40, new Date(), LAT, LON);
		final DetailedActivity d = open(tournaments(), "Harbour Flathead Classic");
		// The ladder is the view holding the ladder-more button, so its rows are searched there.
		final ViewGroup ladder = (ViewGroup) d.findViewById(R.id.ladder_more).getParent();
		idleUntil(() -> Steps.rowWith(ladder, me.getName()) != null);
		final DetailedActivity entries = tapRow(d, ladder, me.getName());
		// The catch image appears only after the entry loads, so it is awaited before clicking.
		idleUntil(() -> entries.findViewById(R.id.fish_catch_img) != null);
		entries.findViewById(R.id.fish_catch_img).performClick();
		return shadowOf(entries).getNextStartedActivity();
	}

	@Test
	public void reportingAnEntryPictureReachesTheServer() throws Exception {
		User me = Steps.signIn("Pat Reporter");
		final Intent picture = entryPicture(me);
		final ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, picture).setup().get();
		idleUntil(() -> image.findViewById(R.id.detailed_image_progress).getVisibility() == View.GONE);
		image.findViewById(R.id.report_button).performClick();
		// The condition holds at once, so this step only runs pending work, letting the report
		// dialog fragment be added before it is looked up by tag.
		idleUntil(() -> true);
		AlertDialog report = (AlertDialog) ((DialogFragment) image.getFragmentManager().findFragmentByTag("ReportDialog")).getDialog();
		report.getListView().performItemClick(null, 0, 0);
		// Choosing the first reason must make the stub server record a report for the picture's
		// url.
		idleUntil(() -> Steps.reported(server, picture.getStringExtra("url")));
	}

	@Test
	public void reportViewerStaysAloneWhenTurned() throws Exception {
		User me = Steps.signIn("Rae Turner");
		ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, entryPicture(me)).setup().recreate().get();
		ViewGroup content = (ViewGroup) image.findViewById(android.R.id.content);
		// Exactly one child under the content view shows that recreate left a single viewer
		// layout, not a second copy on top.
		assertEquals(1, content.getChildCount());
		assertNotNull(content.findViewById(R.id.report_button));
	}
}
