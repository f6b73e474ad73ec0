package com.zalvitro.spots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.fish.AnglerTestBase;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SpotInputTest extends AnglerTestBase {

	@Test
	public void addSpotWithFishAtPickedPoint() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 6);
		Angler me = signIn("Adder " + tag);
		double[] at = somewhereAlone();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openDrawerItem(main, 4);
		idleUntilAnswered();
		shadowOf(main).clickMenuItem(R.id.action_spots_add);
		Intent addIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity input = next(main);
		idleUntil(() -> ((TextView) input.findViewById(R.id.add_spot_map_location)).getText().toString().contains(","));
		shadowOf(input).clickMenuItem(R.id.action_add_spot);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Please enter a name for the spot.", message(ShadowDialog.getLatestDialog()));

		((TextView) input.findViewById(R.id.add_spot_name)).setText("Bay " + tag);
		input.findViewById(R.id.add_spot_fish).performClick();
		Intent fishIntent = shadowOf(input).peekNextStartedActivityForResult().intent;
		Activity fishPicker = next(input);
		idleUntil(() -> rowTexts(fishPicker).contains("Murray Cod"));
		tapRow(fishPicker, "Murray Cod");
		tapRow(fishPicker, "Barramundi");
		fishPicker.getActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
		shadowOf(input).receiveResult(fishIntent, Activity.RESULT_OK, shadowOf(fishPicker).getResultIntent());
		assertTrue(visibleTexts(input).containsAll(List.of("Murray Cod", "Barramundi")));

		SpotsTest.map(input).clickMap(new LatLng(at[0], at[1]));
		Intent mapIntent = shadowOf(input).peekNextStartedActivityForResult().intent;
		Activity mapPicker = next(input);
		idleUntil(() -> SpotsTest.map(mapPicker) != null);
		SpotsTest.map(mapPicker).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-12.5, 131.0), 15));
		idleUntil(() -> visibleTexts(mapPicker).toString().contains("-12.5"));
		mapPicker.getActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
		shadowOf(input).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(mapPicker).getResultIntent());

		shadowOf(input).clickMenuItem(R.id.action_add_spot);
		idleUntil(input::isFinishing);
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		idleUntil(() -> rowTexts(main).contains("Bay " + tag));
		JsonObject found = call(me, "spot_search", "query", "Bay " + tag).getAsJsonArray("spots").get(0).getAsJsonObject();
		assertEquals(-12.5, found.get("latitude").getAsDouble(), 1e-6);
		assertEquals(131.0, found.get("longitude").getAsDouble(), 1e-6);
		assertTrue(call(me, "spot_fish", "spot_id", found.get("id").getAsString()).toString().contains("Barramundi"));
	}

	static String message(android.app.Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}
}
