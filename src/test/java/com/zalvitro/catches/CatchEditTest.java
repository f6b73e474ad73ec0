/*
 * Drives the catch edit form in Robolectric against the stub server. Each test signs in a fresh
 * angler, posts catches through postCatch, opens the newest one from the drawer's near-device list
 * and acts on its edit form. The tests cover saving a new weight and photo while the catch keeps
 * its own coordinates, weather for the catch's date, a non-numeric weight, and deletion.
 * Activities are moved by hand through the controllers kept in CatchesTestBase, so the open,
 * comeBack and back calls must follow the order a real back stack would.
 */
package com.zalvitro.catches;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.zalvitro.*;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.util.StringHelper;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class CatchEditTest extends CatchesTestBase {

	@Test
	public void editsTheOwnCatch() throws Exception {
		signIn("Editor");
		// The phone is elsewhere: the catch keeps its own place.
		deviceAt(-16.90, 145.75);
		// The posted image path is kept so the test can later prove that picking a photo replaced
		// it.
		String photo = postCatch(3, 2000, 40, -16.92, 145.77).getImage();
		DetailedActivity detail = openFromList();
		DetailedActivity form = open(detail, R.id.catch_edit);
		// The stored 2000 g and 40 cm show as 2 kg and 0.4 m, and the coordinates are the catch's,
		// not the device's, with four decimals.
		assertTrue(visibleTexts(form).containsAll(Arrays.asList("2 kg", "0.4 m", "-16.9200, 145.7700")));
		CatchInputTest.addPhoto(form);
		// The photo picker's dialog must close before the weight dialog opens, so that enter()
		// finds the weight dialog as the latest one.
		idleUntil(() -> !latestDialog().isShowing());
		click(form, R.id.add_catch_weight);
		// 3100 is in grams, so the detail screen should later show 3.1 kg.
		enter(R.id.weight_dialog_value, "3100");
		FishCatch saved = CatchInputTest.save(form);
		assertEquals(3100, saved.getWeight(), 0);
		assertEquals(-16.92, saved.getLatitude(), 1e-9);
		assertEquals(145.77, saved.getLongitude(), 1e-9);
		assertNotEquals(photo, saved.getImage());
		// The finished form leaves the detail screen beneath, which is restarted and resumed and
		// must show the changed weight.
		comeBack(detail);
		assertTrue(shows(detail, "3.1 kg"));
	}

	@Test
	public void weatherAddedOnEditIsThatOfTheCatchDay() throws Exception {
		signIn("Weatherman");
		deviceAt(-17.96, 122.24);
		Calendar day = Calendar.getInstance();
		// The catch is dated 15 days back, so the expected weather is the past-weather answer for
		// that date, not for today.
		day.add(Calendar.DAY_OF_MONTH, -15);
		postCatch(3, 2000, 40, -17.96, 122.24, null, day.getTime());
		DetailedActivity form = open(openFromList(), R.id.catch_edit);
		CatchInputTest.weatherOn(form);
		FishCatch saved = CatchInputTest.save(form);
		// The expected value is read the way the form reads it, then capitalised to match the
		// saved text.
		assertEquals(StringHelper.capitalizeWords(pastWeather(day.getTime(), -17.96, 122.24).getMoonPhase()), saved.getWeather().getMoonPhase());
	}

	@Test
	public void weightThatIsNoNumberKeepsTheOldOne() throws Exception {
		signIn("Weigher");
		deviceAt(-16.90, 145.75);
		postCatch(3, 2000, 40, -16.92, 145.77);
		DetailedActivity form = open(openFromList(), R.id.catch_edit);
		click(form, R.id.add_catch_weight);
		// A lone "." is not a number, so the form keeps showing the posted 2000 g as 2 kg.
		enter(R.id.weight_dialog_value, ".");
		assertTrue(shows(form, "2 kg"));
	}

	@Test
	public void deletesTheOwnCatch() throws Exception {
		signIn("Deleter");
		deviceAt(-12.46, 130.84);
		postCatch(3, 2000, 40, -12.46, 130.84);
		postCatch(4, 900, 30, -12.46, 130.84);
		MainActivity main = catchesFromDrawer();
		// Both catches sit at the device's spot, so exactly two rows must load before row 0 is
		// tapped.
		idleUntil(() -> shown(main).size() == 2);
		// The id of row 0 is remembered so the test can check that it leaves the list once
		// deleted.
		int gone = shown(main).get(0);
		tapRow(main, 0);
		DetailedActivity detail = open(main);
		DetailedActivity form = open(detail, R.id.catch_edit);
		click(form, R.id.catch_delete);
		// Delete asks for confirmation, and OK removes the catch and finishes the form.
		ok((AlertDialog) latestDialog());
		idleUntil(form::isFinishing);
		comeBack(detail);
		// The detail screen showed the deleted catch, so coming back to it must finish it too.
		assertTrue(detail.isFinishing());
		comeBack(main);
		assertFalse(shown(main).contains(gone));
		// A freshly started catches screen reloads from the server and must list only the
		// remaining catch.
		MainActivity again = catchesFromDrawer();
		idleUntil(() -> shown(again).size() == 1);
	}
}
