/*
 * Covers adding, validating, editing and deleting fishing spots through the app's screens, and
 * checks the outcome with the stub's spot_search and spot_fish calls. The flows chain several
 * activities: the spots list in MainActivity starts the add or edit screen, which starts fish, map
 * and photo pickers. Each picker's result is handed back with receiveResult using the intent
 * recorded when it was started. Helpers at the end open the add and edit screens, tap save and
 * read the error dialog, find a fish row, and read a TextView's text.
 */
package com.zalvitro.spots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.fish.AnglerTestBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SpotInputTest extends AnglerTestBase {

	@Test
	public void addSpotWithFishAtPickedPoint() throws Exception {
		// Every spot name this test makes ends in the tag, and the searches below query by that
		// full name.
		String tag = tag();
		Angler me = signIn("Adder " + tag);
		double[] at = somewhereAlone();
		MainActivity main = SpotsTest.spotsNearMe();
		Activity input = openAddSpot(main);
		Intent addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		// The location label holds a comma once a position is filled in; with a location present,
		// the missing name is the error save reports.
		idleUntil(() -> text(input, R.id.add_spot_map_location).contains(","));
		assertEquals("Please enter a name for the spot.", save(input));

		((TextView) input.findViewById(R.id.add_spot_name)).setText("Bay " + tag);
		input.findViewById(R.id.add_spot_fish).performClick();
		// The intent is read before the picker runs so its result can be delivered against it.
		Intent fishIntent = shadowOf(input).peekNextStartedActivityForResult().intent;
		Activity fishPicker = next(input);
		tapRow(fishPicker, "Murray Cod");
		tapRow(fishPicker, "Barramundi");
		done(fishPicker);
		shadowOf(input).receiveResult(fishIntent, Activity.RESULT_OK, shadowOf(fishPicker).getResultIntent());
		assertTrue(visibleTexts(input).containsAll(List.of("Murray Cod", "Barramundi")));

		// Clicking the small map starts the map picker for a result.
		SpotsTest.map(input).clickMap(new LatLng(at[0], at[1]));
		Intent mapIntent = shadowOf(input).peekNextStartedActivityForResult().intent;
		Activity mapPicker = AnglerTestBase.<Activity>nextController(input).recreate().get();
		idleUntil(() -> SpotsTest.map(mapPicker) != null);
		// Moving the camera chooses the point; the picker shows the centre's coordinates, awaited
		// by the latitude text.
		SpotsTest.map(mapPicker).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-12.5, 131.0), 15));
		idleUntil(() -> visibleTexts(mapPicker).toString().contains("-12.5"));
		done(mapPicker);
		shadowOf(input).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(mapPicker).getResultIntent());

		shadowOf(input).clickMenuItem(R.id.action_add_spot);
		idleUntil(input::isFinishing);
		// The add screen's result goes back to the list, which then shows the new spot's row.
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		idleUntil(() -> rowTexts(main).contains("Bay " + tag));
		JsonObject found = call(me, "spot_search", "query", "Bay " + tag).getAsJsonArray("spots").get(0).getAsJsonObject();
		// The stored position is the camera centre chosen in the picker, not the point clicked on
		// the small map, to within 1e-6.
		assertEquals(-12.5, found.get("latitude").getAsDouble(), 1e-6);
		assertEquals(131.0, found.get("longitude").getAsDouble(), 1e-6);
		assertTrue(call(me, "spot_fish", "spot_id", found.get("id").getAsString()).toString().contains("Barramundi"));
	}

	@Test
	public void addRefusesSpotWithoutPlaceOrRealName() throws Exception {
		signIn("Refused");
		MainActivity main = SpotsTest.spotsNearMe();
		Activity nowhere = openAddSpot(main);
		// Without a picked point the label reads as shown, and a name alone fails with the
		// location message.
		assertEquals("No location picked", text(nowhere, R.id.add_spot_map_location));
		((TextView) nowhere.findViewById(R.id.add_spot_name)).setText("Nowhere");
		assertEquals("Please pick the spot's location on the map.", save(nowhere));

		somewhereAlone();
		Activity blank = openAddSpot(main);
		((TextView) blank.findViewById(R.id.add_spot_name)).setText("   ");
		assertEquals("Enter a name for the spot", save(blank));
		assertFalse(blank.isFinishing());
	}

	@Test
	public void placePickedWithoutDeviceLocationIsShown() throws Exception {
		signIn("Placer");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		openDrawerItem(main.get(), 4);
		idleUntilAnswered();
		shadowOf(main.get()).clickMenuItem(R.id.action_spots_add);
		// The list screen is stopped before the add screen takes over, as when the app moves
		// between screens.
		main.pause().stop();
		ActivityController<Activity> input = nextController(main.get());
		SpotsTest.map(input.get()).clickMap(new LatLng(0, 0));
		Intent mapIntent = shadowOf(input.get()).peekNextStartedActivityForResult().intent;
		// The add screen is stopped while the picker runs and gets the result before it restarts.
		input.pause().stop();
		Activity mapPicker = nextController(input.get()).get();
		idleUntil(() -> SpotsTest.map(mapPicker) != null);
		SpotsTest.map(mapPicker).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-35.7184, 150.1839), 15));
		idleUntil(() -> visibleTexts(mapPicker).toString().contains("-35.7184"));
		done(mapPicker);
		shadowOf(input.get()).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(mapPicker).getResultIntent());
		input.restart().resume();
		// The label must still show the picked point after restart and resume, formatted as
		// latitude, comma, longitude.
		assertEquals("-35.7184, 150.1839", text(input.get(), R.id.add_spot_map_location));
	}

	@Test
	public void editRenamesRemovesFishAddsPhotoAndDeleteClosesDetails() throws Exception {
		String tag = tag();
		Angler me = signIn("Editor " + tag);
		double[] at = somewhereAlone();
		addSpot(me, "Creek " + tag, at[0], at[1], "1,2");
		// The second spot has an empty fish list and is used below to test deletion.
		addSpot(me, "Dam " + tag, at[0] + 0.1, at[1], "");
		addCatch(me, 2, 80, 5, at[0], at[1]);
		MainActivity main = SpotsTest.spotsNearMe();
		idleUntil(() -> rowTexts(main).contains("Dam " + tag));
		ActivityController<Activity> details = openEdit(main, "Creek " + tag);
		Intent editIntent = shadowOf(details.get()).peekNextStartedActivityForResult().intent;
		Activity edit = next(details.get());
		fishRow(edit, "Murray Cod").findViewById(R.id.fish_marker).performClick();
		fishRow(edit, "Australian Bass").findViewById(R.id.fish_marker).performClick();
		// Only the Australian Bass row is awaited to disappear; the later check expects Murray Cod
		// still listed.
		idleUntil(() -> fishRow(edit, "Australian Bass") == null);
		((TextView) edit.findViewById(R.id.add_spot_name)).setText("Lagoon " + tag);

		edit.findViewById(R.id.add_spot_img).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(edit).peekNextStartedActivityForResult().intent;
		File photo = new File(edit.getCacheDir(), "photo.jpg");
		// A real 64x48 JPEG in the cache directory, so the app can read the picked file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload happens before save: the spot's search result gains a /media/up/ path while
		// the edit screen is still open.
		idleUntil(() -> call(me, "spot_search", "query", "Creek " + tag).toString().contains("/media/up/"));
		idleUntilAnswered();
		shadowOf(edit).clickMenuItem(R.id.action_add_spot);
		idleUntil(edit::isFinishing);
		shadowOf(details.get()).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// Pausing and resuming the details makes them show the edited name and fish.
		details.pause().resume();
		List<String> texts = visibleTexts(details.get());
		assertTrue(texts.containsAll(List.of("Lagoon " + tag, "Murray Cod")) && !texts.contains("Australian Bass"));
		// After a photo is added, the details hide their send-photo view.
		assertEquals(View.GONE, details.get().findViewById(R.id.spot_send_img).getVisibility());

		ActivityController<Activity> dam = openEdit(main, "Dam " + tag);
		Activity damEdit = next(dam.get());
		damEdit.findViewById(R.id.spot_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(damEdit::isFinishing);
		dam.pause().resume();
		// On resume the details of the deleted spot finish themselves.
		assertTrue(dam.get().isFinishing());
		assertEquals(0, call(me, "spot_search", "query", "Dam " + tag).getAsJsonArray("spots").size());
	}

	/** The drawer's spots, then their add action. */
	static Activity openAddSpot(MainActivity main) throws Exception {
		// The list's requests must be answered before the add action is tapped.
		idleUntilAnswered();
		shadowOf(main).clickMenuItem(R.id.action_spots_add);
		return next(main);
	}

	/** The listed spot's details, then their edit button once the caught fish have loaded. */
	static ActivityController<Activity> openEdit(MainActivity main, String spot) throws Exception {
		tapRow(main, spot);
		ActivityController<Activity> details = nextController(main);
		// The edit button is enabled only once the caught fish have loaded, so tapping earlier
		// could do nothing.
		idleUntil(() -> details.get().findViewById(R.id.spot_edit).isEnabled());
		details.get().findViewById(R.id.spot_edit).performClick();
		return details;
	}

	/** Taps save and returns the error dialog's message. */
	static String save(Activity input) throws Exception {
		// The dialog shown before the tap is kept so an older dialog cannot satisfy the wait.
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(input).clickMenuItem(R.id.action_add_spot);
		// A ProgressDialog shown while saving is skipped until the error dialog replaces it.
		idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	static View fishRow(Activity edit, String name) {
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.fish_container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.fish_title);
			// Rows without a title view are skipped; contentEquals compares the name with the
			// title's CharSequence.
			if (title != null && name.contentEquals(title.getText())) {
				return rows.getChildAt(i);
			}
		}
		// Null when no row has that name, which the removal wait relies on.
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
