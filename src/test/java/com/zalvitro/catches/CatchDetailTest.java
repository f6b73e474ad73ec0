/*
 * Checks DetailedActivity's catch screen against catches posted to the stub. It covers the fields
 * shown and the full image, and comments newest first, with only the five newest on the catch
 * screen. It also covers comments that still load when their answer comes after the screen was
 * left. Finally it checks the map preview and the location row, which leads to one spot, a chooser
 * of several, or a satellite map of catches around.
 */
package com.zalvitro.catches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalvitro.*;
import com.zalvitro.entity.Comment;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.fragment.CatchesMapFragment;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.volley.VolleyHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;

public class CatchDetailTest extends CatchesTestBase {

	@Test
	public void showsTheCatchAndOpensItsFullImage() throws Exception {
		signIn("Shown");
		deviceAt(-27.47, 153.03);
		FishCatch posted = postCatch(5, 3250, 62, -27.47, 153.03, pastWeather(-27.47, 153.03));
		DetailedActivity detail = openFromList();
		// The empty-comments text appears only once the comments have loaded, so the other fields
		// are read after that.
		idleUntil(() -> shows(detail, detail.getString(R.string.catch_no_comments)));
		// The 3250 and 62 given to postCatch show as 3.25 kg and 0.62 m; coordinates show to four
		// decimals.
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("Bream", "Spinnerbait", "3.25 kg", "0.62 m", "Shown", "-27.4700, 153.0300")));
		assertTrue(visibleTexts(detail).stream().anyMatch(t -> t.startsWith("Pressure")));
		// Here the viewer is the catch's author, so the edit button shows; another reader gets it
		// INVISIBLE below.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.catch_edit).getVisibility());
		ImageViewActivity image = open(detail, R.id.catch_img);
		assertEquals(posted.getImage(), started.getStringExtra("url"));
		// Once the progress indicator is gone, a hidden error view means the image loaded.
		idleUntil(() -> image.findViewById(R.id.detailed_image_progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, image.findViewById(R.id.detailed_image_error).getVisibility());
	}

	@Test
	public void commentsAreReadAndPostedNewestFirst() throws Exception {
		signIn("Author");
		deviceAt(-37.81, 144.96);
		postCatch(2, 1800, 40, -37.81, 144.96);
		signIn("Reader");
		DetailedActivity detail = openFromList();
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.catch_edit).getVisibility());
		DetailedActivity comments = open(detail, R.id.catch_comments_add);
		for (int i = 1; i <= 6; i++) {
			post(comments, "Cast " + i);
		}
		assertEquals(Arrays.asList("Cast 6", "Cast 5", "Cast 4", "Cast 3", "Cast 2", "Cast 1"), casts(comments));
		comments.onBackPressed();
		back(detail, comments);
		// The catch screen keeps only the five newest, so Cast 1 drops off.
		assertEquals(Arrays.asList("Cast 6", "Cast 5", "Cast 4", "Cast 3", "Cast 2"), casts(detail));
		// Reopened, the catch shows the newest five, and its comments read newest first throughout.
		DetailedActivity again = openFromList();
		idleUntil(() -> shows(again, "Cast 6"));
		assertEquals(Arrays.asList("Cast 6", "Cast 5", "Cast 4", "Cast 3", "Cast 2"), casts(again));
		DetailedActivity all = open(again, R.id.catch_comments_add);
		// The full comments screen loads beyond those five, reaching Cast 1.
		idleUntil(() -> casts(all).contains("Cast 1"));
		post(all, "Cast 7");
		assertEquals(Arrays.asList("Cast 7", "Cast 6", "Cast 5", "Cast 4", "Cast 3", "Cast 2", "Cast 1"), casts(all));
	}

	@Test
	public void commentsLoadAfterLeavingBeforeTheyArrived() throws Exception {
		signIn("Hasty");
		deviceAt(-33.87, 151.21);
		postCatch(2, 1200, 35, -33.87, 151.21);
		MainActivity main = catchesFromDrawer();
		tapRow(main, 0);
		// A slow network: nothing is answered until the person has left the catch for its image.
		VolleyHelper.getQueue(app()).stop();
		DetailedActivity detail = open(main);
		open(detail, R.id.catch_img).onBackPressed();
		// Restarted, the queue answers only after the catch screen was paused, so this checks that
		// the late answer still reaches it.
		VolleyHelper.getQueue(app()).start();
		comeBack(detail);
		idleUntil(() -> shows(detail, detail.getString(R.string.catch_no_comments)));
	}

	static void post(DetailedActivity comments, String text) throws Exception {
		EditText field = comments.findViewById(R.id.comment_add_text);
		field.setText(text);
		click(comments, R.id.comment_add);
		// The field is cleared once the comment is posted, so an empty field marks the post as
		// done.
		idleUntil(() -> field.length() == 0);
	}

	/** The comments the screen shows, in order: the comments screen's whole list, or the catch screen's rows. */
	static List<String> casts(DetailedActivity a) {
		ListView list = a.findViewById(android.R.id.list);
		// The comments screen has the list; items that are not Comment rows are skipped.
		if (list != null) {
			return IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition).filter(Comment.class::isInstance)
					.map(c -> ((Comment) c).getText()).collect(Collectors.toList());
		}
		// On the catch screen the rows are plain texts; the pattern takes one digit, so "Cast 7"
		// matches but "Cast 10" would not.
		return visibleTexts(a).stream().filter(t -> t.matches("Cast \\d")).collect(Collectors.toList());
	}

	@Test
	public void tappingTheMapShowsTheCatchFullScreen() throws Exception {
		signIn("Mapped");
		deviceAt(-31.95, 115.86);
		postCatch(7, 900, 33, -31.95, 115.86);
		DetailedActivity detail = openFromList();
		ListenerMapFragment preview = (ListenerMapFragment) detail.getFragmentManager().findFragmentById(R.id.catch_map_fragment);
		// A click anywhere on the preview opens the catch on a full map.
		preview.getExtendedMap().clickMap(new LatLng(0, 0));
		DetailedActivity map = open(detail);
		// 900 and 33 show as 0.9 kg and 0.33 m.
		assertTrue(visibleTexts(map).containsAll(Arrays.asList("Whiting", "0.9 kg", "0.33 m")));
	}

	@Test
	public void locationLeadsToItsSpotsOrTheCatchesAround() throws Exception {
		signIn("Spotter");
		deviceAt(-32.93, 151.78);
		postSpot("Nobbys", -32.93, 151.78);
		postCatch(3, 800, 30, -32.93, 151.78);
		DetailedActivity detail = openFromList();
		click(detail, R.id.catch_location);
		// With one spot at the catch, the location row opens that spot titled with its name.
		assertEquals("Nobbys", shadowOf(detail).getNextStartedActivity().getStringExtra(DetailedActivity.EXTRA_TITLE));
		postSpot("Breakwall", -32.931, 151.781);
		DetailedActivity again = openFromList();
		// A spot 0.001 degrees away counts as the same place, so the row reads "Nobbys and 1
		// more".
		assertTrue(shows(again, "Nobbys and 1 more"));
		click(again, R.id.catch_location);
		assertEquals("2 spots here", ((TextView) latestDialog().findViewById(R.id.dlg_title)).getText().toString());
		// About 0.06 degrees south, this catch has no spot, so its location row opens a satellite
		// map of catches around.
		int away = postCatch(4, 500, 20, -32.99, 151.78).getId();
		DetailedActivity alone = openFromList();
		DetailedActivity around = open(alone, R.id.catch_location);
		assertEquals("SATELLITE", started.getBundleExtra(DetailedActivity.EXTRA_ARG).getString("view_mode"));
		CatchesMapFragment map = catchesMap(around, R.id.activity_content);
		// The map fills asynchronously; waiting until it holds the new catch shows the items have
		// arrived.
		idleUntil(() -> map.getItems() != null && map.getItems().stream().anyMatch(c -> c.getId() == away));
		// Each loaded catch has its own marker.
		assertEquals(map.getItems().size(), map.getMarkers().size());
	}
}
