package com.zalvitro.spots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalvitro.DetailedActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.fish.AnglerTestBase;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SpotDetailsTest extends AnglerTestBase {

	@Test
	public void detailsShowCaughtFishLadderAuthorAndFollow() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		Angler me = signIn("Visitor " + tag), ann = angler("Ann " + tag), bob = angler("Bob " + tag);
		double[] at = somewhereAlone();
		int spot = addSpot(ann, "Reef " + tag, at[0], at[1], "1").get("id").getAsInt();
		addCatch(ann, 5, 100, 4, at[0], at[1]);
		addCatch(bob, 5, 120, 3, at[0], at[1]);
		addCatch(bob, 6, 50, 2, at[0], at[1]);
		Activity details = openSpot("Reef " + tag);
		idleUntil(() -> visibleTexts(details).contains("Bob " + tag) && visibleTexts(details).contains("Snapper"));
		List<String> texts = visibleTexts(details);
		assertTrue(texts.toString(), texts.containsAll(List.of("Reef " + tag, "Ann " + tag, "Australian Bass", "Yellowfin Bream", "Snapper")));
		assertTrue(texts.indexOf("Bob " + tag) < texts.lastIndexOf("Ann " + tag));
		assertEquals(View.GONE, details.findViewById(R.id.spot_edit).getVisibility());

		((CheckBox) shadowOf(details).getOptionsMenu().findItem(R.id.action_follow).getActionView()).performClick();
		idleUntilAnswered();
		assertEquals("You are now following this spot.", ShadowToast.getTextOfLatestToast());
		assertTrue(call(me, "followers", "id", "" + spot, "type", "3", "followers", "1").toString().contains("Visitor " + tag));

		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@anglerapp.example", null));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		app.activityInfo.packageName = "mail.app";
		app.activityInfo.name = "Mail";
		shadowOf(details.getPackageManager()).addResolveInfoForIntent(mail, app);
		details.findViewById(R.id.spot_send_img).performClick();
		assertEquals("Photo for the spot Reef " + tag, shadowOf(details).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

		details.findViewById(R.id.ladder_more).performClick();
		Activity board = next(details);
		idleUntil(() -> allRows(board).contains("Ann " + tag));
		List<String> rows = allRows(board);
		assertTrue(rows.indexOf("Bob " + tag) < rows.indexOf("Ann " + tag));
	}

	/** The spots near the device from the drawer, then the details of the spot in that row. */
	static Activity openSpot(String name) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerItem(main, 4);
		idleUntil(() -> rowTexts(main).contains(name));
		tapRow(main, name);
		return next(main);
	}
}
