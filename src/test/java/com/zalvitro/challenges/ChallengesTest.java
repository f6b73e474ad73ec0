/*
 * Checks the challenges drawer item and the screens it opens. These are the round list with its
 * prize, how-it-works footer and top five, a challenge's details and your-entries page, entering a
 * catch, switching rounds with the action bar spinner, and the full leaderboard. Entries are made
 * through Steps before any screen loads. Each next screen is built directly from the intent the
 * previous one started, with no back stack. Some tests pause and stop the screen underneath, or
 * stop the Volley queue, to mimic covered screens and a slow network.
 */
package com.zalvitro.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.zalvitro.DetailedActivity;
import com.zalvitro.ImageViewActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.AppTestBase;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.CatchInputFragment;
import com.zalvitro.volley.VolleyHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Round 2 of the seed is in play: challenge 5 early bird (gold 45), 8 longest fish (gold 90, silver 70, bronze 50). */
public class ChallengesTest extends AppTestBase {

	/**
	 * Yields yesterday with the hour set to 6, while minutes and seconds keep the current clock.
	 */
	static Date dawn() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 6);
		return c.getTime();
	}

	static MainActivity challenges() throws Exception {
		// Each call builds a fresh MainActivity.
		return challenges(Robolectric.buildActivity(MainActivity.class));
	}

	/** The main screen with drawer item 5 (challenge) chosen and the round loaded. */
	static MainActivity challenges(ActivityController<MainActivity> screen) throws Exception {
		final MainActivity main = screen.setup().get();
		((ListView) main.findViewById(R.id.drawer_menu_list)).performItemClick(null, 5, 5);
		// The round comes from the server, so the wait needs both the challenge content and its
		// list to exist.
		idleUntil(() -> main.findViewById(R.id.challenge_content) != null && main.findViewById(R.id.challenge_content).findViewById(android.R.id.list) != null);
		return main;
	}

	/** Taps row i of the round's challenge list and opens what it starts. */
	static DetailedActivity tapChallenge(MainActivity main, int i) {
		// Creates the started screen at once, for tests that need no lifecycle control around its
		// creation.
		return challengeScreen(main, i).setup().get();
	}

	/** Taps row i of the round's challenge list; the screen it starts, not yet created. */
	static ActivityController<DetailedActivity> challengeScreen(MainActivity main, int i) {
		ListView list = (ListView) main.findViewById(R.id.challenge_content).findViewById(android.R.id.list);
		// Adding the header count makes i count challenge rows only, so 0 is the first challenge.
		list.performItemClick(null, list.getHeaderViewsCount() + i, i);
		// The controller is returned unset-up so the caller can pause the screen beneath before
		// creating it.
		return Robolectric.buildActivity(DetailedActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void roundShowsChallengesPrizeHowItWorksAndTopFive() throws Exception {
		User first = Steps.signIn("Ada Gold");
		// Ada enters larger numbers than Bo in both calls, and the board must rank Ada 1 and Bo 2.
		Steps.enter(1, 8, 2, 95, new Date(), 0, 0);
		Steps.enter(1, 5, 4, 50, dawn(), 0, 0);
		User second = Steps.signIn("Bo Silver");
		Steps.enter(1, 8, 2, 75, new Date(), 0, 0);
		Steps.enter(1, 5, 4, 40, dawn(), 0, 0);
		final MainActivity main = challenges();
		idleUntil(() -> visibleTexts(main).contains(first.getName()));
		List<String> texts = visibleTexts(main);
		assertTrue(texts.containsAll(Arrays.asList("A rod and reel combo", "Dawn patrol", "Round 2 leaderboard")));
		// Each rank text sits directly before its player's name in the visible texts.
		assertEquals("1", texts.get(texts.indexOf(first.getName()) - 1));
		assertEquals("2", texts.get(texts.indexOf(second.getName()) - 1));
		// the "how it works" footer is a list row too: tapping it opens nothing
		ListView list = (ListView) main.findViewById(R.id.challenge_content).findViewById(android.R.id.list);
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void enteringACatchShowsScoreAndPrize() throws Exception {
		Steps.signIn("Cy Entry");
		MainActivity main = challenges();
		// Row 3 is the challenge whose enter action starts the catch form for a result.
		DetailedActivity details = tapChallenge(main, 3);
		shadowOf(details).clickMenuItem(R.id.challenge_enter_action);
		Intent form = shadowOf(details).getNextStartedActivityForResult().intent;
		PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, form).setup().get();
		Steps.fillAndSave(picker, 2, 95, -33.8, 151.2);
		// The form's result is handed back to the details screen, which then starts the success
		// screen read below.
		shadowOf(details).receiveResult(form, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		PickerActivity success = Robolectric.buildActivity(PickerActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		List<String> texts = visibleTexts(success);
		// Passing texts.toString() as the message prints everything shown if the check fails.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("You won gold!", "95 points")));
	}

	@Test
	public void spinnerSwitchesRoundsAndOpensTheSummary() throws Exception {
		User me = Steps.signIn("Gil Summary");
		Steps.enter(1, 8, 2, 95, new Date(), 0, 0);
		final MainActivity main = challenges();
		final Spinner spin = (Spinner) main.getActionBar().getCustomView().findViewById(R.id.spin);
		// Position 0 is round 1, whose prize and challenges replace round 2's.
		pick(spin, 0);
		idleUntil(() -> visibleTexts(main).contains("A boat trip for two"));
		assertTrue(visibleTexts(main).contains("Early bird"));
		// round 1 is over: its challenges take no entries
		DetailedActivity over = tapChallenge(main, 0);
		assertFalse(shadowOf(over).getOptionsMenu().findItem(R.id.challenge_enter_action).isVisible());
		// The last spinner entry is the summary, which lists the achievement count for this
		// player's one entry.
		pick(spin, spin.getCount() - 1);
		idleUntil(() -> visibleTexts(main).contains(me.getName()));
		assertTrue(visibleTexts(main).contains("1 achievements"));
	}

	/** A choice the user makes: a touch, then the selection. */
	static void pick(Spinner spin, int position) {
		spin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		spin.setSelection(position);
	}

	@Test
	public void detailsShowRulesFishGearAndTerms() throws Exception {
		Steps.signIn("Di Details");
		DetailedActivity d = tapChallenge(challenges(), 3);
		List<String> texts = visibleTexts(d);
		// The details show the challenge header, the three cup scores, the target fish and the
		// recommended gear.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Challenge 4", "Round 2", "Big one", "90", "70", "50", "Murray Cod", "Surf rod 3.6 m")));
		assertTrue(texts.toString().contains("The angler is in the photo"));
		((ViewGroup) d.findViewById(R.id.fishes_list)).getChildAt(0).findViewById(R.id.fish_catch_img).performClick();
		// The first fish image starts the image viewer with the seeded fish picture as its url
		// extra.
		assertTrue(shadowOf(d).getNextStartedActivity().getStringExtra("url").endsWith("seed/fish-2-a.png"));
		((ViewGroup) d.findViewById(R.id.recommended_gear_list)).getChildAt(1).performClick();
		// A gear item opens its link with ACTION_VIEW rather than an in-app screen.
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("seed/gear-4.png"));
		d.findViewById(R.id.therms_btn).performClick();
		// The terms button opens another DetailedActivity whose shown text is the terms_text
		// resource.
		DetailedActivity terms = Robolectric.buildActivity(DetailedActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertTrue(visibleTexts(terms).contains(terms.getString(R.string.terms_text)));
	}

	@Test
	public void yourEntriesListTheCatchesUnderTheirCup() throws Exception {
		Steps.signIn("Hal Entries");
		Steps.enter(1, 8, 2, 75, new Date(), 0, 0);
		MainActivity main = challenges();
		final DetailedActivity big = tapChallenge(main, 3);
		((ViewPager) big.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 of the pager is your entries, loaded from the server, with the entered Cod listed
		// under Silver.
		idleUntil(() -> visibleTexts(big).contains("Silver"));
		assertTrue(visibleTexts(big).toString(), visibleTexts(big).contains("Cod"));
		// no entries yet: the empty view offers to enter one
		final DetailedActivity dawn = tapChallenge(main, 0);
		((ViewPager) dawn.findViewById(R.id.pager)).setCurrentItem(1);
		// The challenge at row 0 has no entry from this angler, so only the empty view shows.
		idleUntil(() -> dawn.findViewById(R.id.empty_container).isShown());
		dawn.findViewById(R.id.challenge_enter_btn).performClick();
		Intent form = shadowOf(dawn).getNextStartedActivityForResult().intent;
		// The enter button starts PickerActivity hosting CatchInputFragment, with the tapped
		// challenge, id 5, passed as the challenge extra.
		assertEquals(CatchInputFragment.class.getName(), form.getStringExtra(PickerActivity.EXTRA_FRAGMENT));
		assertEquals(5, ((Challenge) form.getParcelableExtra("challenge")).getId());
	}

	@Test
	public void yourEntriesLoadWhenAPauseCameWhileLoading() throws Exception {
		Steps.signIn("Max Paused");
		Steps.enter(1, 8, 2, 75, new Date(), 0, 0);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = challenges(screen);
		// The challenge screen's intent is captured before main is paused and stopped, as real
		// navigation would order it.
		ActivityController<DetailedActivity> big = challengeScreen(main, 3);
		screen.pause().stop();
		// a slow network: the entries are still on their way when something covers the screen a moment
		RequestQueue queue = VolleyHelper.getQueue(main);
		queue.stop();
		// The new screen is created, paused and resumed while the queue holds its entries request,
		// and only then does the queue restart.
		big.setup().pause().resume();
		queue.start();
		((ViewPager) big.get().findViewById(R.id.pager)).setCurrentItem(1);
		// The entries must still arrive and show despite the pause that came while they were
		// loading.
		idleUntil(() -> visibleTexts(big.get()).contains("Silver"));
	}

	@Test
	public void fullLeaderboardOpensAPlayersEntriesToFollow() throws Exception {
		User other = Steps.signIn("Ivy Bronze");
		Steps.enter(1, 8, 2, 60, new Date(), 0, 0);
		User me = Steps.signIn("Jo Follower");
		MainActivity main = challenges();
		main.findViewById(R.id.ladder_more).performClick();
		final DetailedActivity full = Robolectric.buildActivity(DetailedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) full.findViewById(android.R.id.list);
		// Rows arrive asynchronously, and Steps.rowWith gives null until some row holds the name.
		idleUntil(() -> Steps.rowWith(list, other.getName()) != null);
		View row = Steps.rowWith(list, other.getName());
		// The row's index among the list's visible children serves as its position.
		list.performItemClick(row, list.indexOfChild(row), 0);
		final DetailedActivity entries = Robolectric.buildActivity(DetailedActivity.class, shadowOf(full).getNextStartedActivity()).setup().get();
		idleUntil(() -> visibleTexts(entries).contains("Challenge 4: Big one"));
		assertTrue(visibleTexts(entries).contains("Cod"));
		// The follow control is a CheckBox action view; the toast is checked at once, and the
		// follow itself only later through Steps.follows.
		CheckBox follow = (CheckBox) shadowOf(entries).getOptionsMenu().findItem(R.id.action_follow).getActionView();
		follow.performClick();
		assertEquals(entries.getString(R.string.user_follow_message), ShadowToast.getTextOfLatestToast());
		idleUntil(() -> Steps.follows(other.getId()));
	}

	@Test
	public void aPlayersCatchPictureOpensInTheImageViewer() throws Exception {
		User me = Steps.signIn("Kai Picture");
		FishCatch mine = Steps.enter(1, 8, 2, 80, new Date(), 0, 0);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
		final MainActivity main = challenges(screen);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 of the main pager holds the ladder list, so the wait needs both the list and this
		// player's row.
		idleUntil(() -> main.findViewById(R.id.ladder_list) != null && Steps.rowWith((ViewGroup) main.findViewById(R.id.ladder_list), me.getName()) != null);
		Steps.rowWith((ViewGroup) main.findViewById(R.id.ladder_list), me.getName()).performClick();
		// Main is paused and stopped before the entries screen is built from the intent that the
		// row click started.
		screen.pause().stop();
		ActivityController<DetailedActivity> entries = Robolectric.buildActivity(DetailedActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idleUntil(() -> entries.get().findViewById(R.id.fish_catch_img) != null);
		entries.get().findViewById(R.id.fish_catch_img).performClick();
		Intent viewer = shadowOf(entries.get()).getNextStartedActivity();
		assertNotNull("the picture opened nothing", viewer);
		// The viewer receives the entered catch's image URL as its url extra.
		assertEquals(mine.getImage(), viewer.getStringExtra("url"));
		entries.pause().stop();
		final ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
		// Once the progress view is gone, a hidden error view shows that the picture loaded.
		idleUntil(() -> image.findViewById(R.id.detailed_image_progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, image.findViewById(R.id.detailed_image_error).getVisibility());
	}

	@Test
	public void tappingTheFullLeaderboardHeaderOpensNothing() throws Exception {
		Steps.signIn("Lea Header");
		Steps.enter(1, 8, 2, 60, new Date(), 0, 0);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = challenges(screen);
		main.findViewById(R.id.ladder_more).performClick();
		screen.pause().stop();
		final DetailedActivity full = Robolectric.buildActivity(DetailedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) full.findViewById(android.R.id.list);
		// More than one child means the header and at least one player row are laid out.
		idleUntil(() -> list.getChildCount() > 1);
		// Child 0 at position 0 is the header row, and tapping it must start nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(full).getNextStartedActivity());
	}
}
