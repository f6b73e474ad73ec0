package com.zalvitro.catches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.zalvitro.DetailedActivity;
import com.zalvitro.ImageViewActivity;
import com.zalvitro.R;
import com.zalvitro.entity.FishCatch;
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
		idleUntil(() -> visibleTexts(detail).contains(detail.getString(R.string.catch_no_comments)));
		System.out.println(visibleTexts(detail));
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList(posted.getFish().getNewName(), "Spinnerbait", "3.25 kg", "0.62 m", "Shown", "-27.4700, 153.0300")));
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
		idleUntil(() -> visibleTexts(detail).contains(detail.getString(R.string.catch_no_comments)));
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
		idleUntil(() -> visibleTexts(again).contains("Nice fish!"));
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
		System.out.println(visibleTexts(map));
	}
}
