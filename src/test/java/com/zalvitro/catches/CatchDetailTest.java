package com.zalvitro.catches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalvitro.*;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.fragment.CatchesMapFragment;
import com.zalvitro.fragment.map.ListenerMapFragment;

import java.util.Arrays;

import org.junit.Test;

public class CatchDetailTest extends CatchesTestBase {

	@Test
	public void showsTheCatchAndOpensItsFullImage() throws Exception {
		signIn("Shown");
		deviceAt(-27.47, 153.03);
		FishCatch posted = postCatch(5, 3250, 62, -27.47, 153.03, pastWeather(-27.47, 153.03));
		DetailedActivity detail = openFromList();
		idleUntil(() -> shows(detail, detail.getString(R.string.catch_no_comments)));
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("Bream", "Spinnerbait", "3.25 kg", "0.62 m", "Shown", "-27.4700, 153.0300")));
		assertTrue(visibleTexts(detail).stream().anyMatch(t -> t.startsWith("Pressure")));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.catch_edit).getVisibility());
		ImageViewActivity image = open(detail, R.id.catch_img);
		assertEquals(posted.getImage(), started.getStringExtra("url"));
		idleUntil(() -> image.findViewById(R.id.detailed_image_progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, image.findViewById(R.id.detailed_image_error).getVisibility());
	}

	@Test
	public void commentsAreReadAndPosted() throws Exception {
		signIn("Author");
		deviceAt(-37.81, 144.96);
		postCatch(2, 1800, 40, -37.81, 144.96);
		signIn("Reader");
		DetailedActivity detail = openFromList();
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.catch_edit).getVisibility());
		DetailedActivity comments = open(detail, R.id.catch_comments_add);
		EditText field = comments.findViewById(R.id.comment_add_text);
		for (String text : new String[]{"Nice fish!", "Where was it?"}) {
			field.setText(text);
			click(comments, R.id.comment_add);
			idleUntil(() -> field.length() == 0);
		}
		assertTrue(visibleTexts(comments).containsAll(Arrays.asList("Where was it?", "Nice fish!")));
		comments.onBackPressed();
		back(detail, comments);
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("Where was it?", "Nice fish!")));
		DetailedActivity again = openFromList();
		idleUntil(() -> shows(again, "Where was it?") && shows(again, "Nice fish!"));
	}

	@Test
	public void tappingTheMapShowsTheCatchFullScreen() throws Exception {
		signIn("Mapped");
		deviceAt(-31.95, 115.86);
		postCatch(7, 900, 33, -31.95, 115.86);
		DetailedActivity detail = openFromList();
		ListenerMapFragment preview = (ListenerMapFragment) detail.getFragmentManager().findFragmentById(R.id.catch_map_fragment);
		preview.getExtendedMap().clickMap(new LatLng(0, 0));
		DetailedActivity map = open(detail);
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
		assertEquals("Nobbys", shadowOf(detail).getNextStartedActivity().getStringExtra(DetailedActivity.EXTRA_TITLE));
		postSpot("Breakwall", -32.931, 151.781);
		DetailedActivity again = openFromList();
		assertTrue(shows(again, "Nobbys and 1 more"));
		click(again, R.id.catch_location);
		assertEquals("2 spots here", ((TextView) latestDialog().findViewById(R.id.dlg_title)).getText().toString());
		int away = postCatch(4, 500, 20, -32.99, 151.78).getId();
		DetailedActivity alone = openFromList();
		DetailedActivity around = open(alone, R.id.catch_location);
		assertEquals("SATELLITE", started.getBundleExtra(DetailedActivity.EXTRA_ARG).getString("view_mode"));
		CatchesMapFragment map = catchesMap(around, R.id.activity_content);
		idleUntil(() -> map.getItems() != null && map.getItems().stream().anyMatch(c -> c.getId() == away));
		assertEquals(map.getItems().size(), map.getMarkers().size());
	}
}
