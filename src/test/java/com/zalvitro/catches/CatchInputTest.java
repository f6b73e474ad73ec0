/*
 * Exercises the add-catch form opened from the notifications menu. Its static helpers
 * newCatchForm, addPhoto, fillForm, weatherOn and save are shared with CatchEditTest. save must
 * come last on a form because it reads the result intent only after the form finishes. The tests
 * cover a full save whose image ends up under the server's media path, the error dialogs for a
 * missing photo, fish or place, choosing a place on the map picker, and sharing through the stub
 * Twitter sign-in plus Facebook.
 */
package com.zalvitro.catches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.zalvitro.*;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.fragment.dialogs.TwitterDialog;
import com.zalvitro.fragment.map.ListenerMapFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TwitterStub;

public class CatchInputTest extends CatchesTestBase {

	/** The add-catch form, opened from the notifications screen's menu. */
	static DetailedActivity newCatchForm(MainActivity main) throws Exception {
		// The menu click only records the started intent, and open(main) then builds that activity
		// and pauses and stops main.
		shadowOf(main).clickMenuItem(R.id.action_new_catch);
		return open(main);
	}

	/** Picks a photo from the gallery (ImagePickerDialog's first choice). */
	static void addPhoto(Activity form) throws Exception {
		ImageView image = form.findViewById(R.id.add_catch_img);
		// The drawable from before the pick is kept so the wait below can detect when the picked
		// photo replaces it.
		Object camera = image.getDrawable();
		click(form, R.id.add_catch_img);
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		// The gallery's answer is faked with RESULT_OK and the Uri of a fresh 8x8 JPEG from
		// photo().
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		idleUntil(() -> image.getDrawable() != camera);
	}

	/** The first fish and the second bait from their pickers, 2.5 kg, 45 cm, caught yesterday 06:30. */
	static void fillForm(Activity form) throws Exception {
		// Each picker is its own activity, and back() hands its chosen row to the form as the
		// activity result.
		Activity picker = open(form, R.id.add_catch_fish);
		tapRow(picker, 0);
		back(form, picker);
		picker = open(form, R.id.add_catch_bait);
		tapRow(picker, 1);
		back(form, picker);
		click(form, R.id.add_catch_weight);
		// 2500 g and 45 cm show on the form as 2.5 kg and 0.45 m.
		enter(R.id.weight_dialog_value, "2500");
		click(form, R.id.add_catch_length);
		enter(R.id.length_dialog_value, "45");
		click(form, R.id.add_catch_caught);
		// The caught field opens a date dialog and, after OK, a time dialog, and each is set and
		// confirmed in turn.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		DatePickerDialog date = (DatePickerDialog) latestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		ok(date);
		TimePickerDialog time = (TimePickerDialog) latestDialog();
		time.updateTime(6, 30);
		ok(time);
	}

	static FishCatch save(Activity form) throws Exception {
		shadowOf(form).clickMenuItem(R.id.action_add_catch);
		// The saved catch is read from the result intent under RESULT_FISH_CATCH, which is only
		// there once the form is finishing.
		idleUntil(form::isFinishing);
		return shadowOf(form).getResultIntent().getParcelableExtra(DetailedActivity.RESULT_FISH_CATCH);
	}

	static void weatherOn(Activity form) throws Exception {
		click(form, R.id.add_catch_weather_on_off);
		// Weather loads asynchronously, and the wait ends once a shown text starts with
		// "Pressure".
		idleUntil(() -> visibleTexts(form).stream().anyMatch(t -> t.startsWith("Pressure")));
	}

	@Test
	public void addsACatchFromTheNotificationsMenu() throws Exception {
		signIn("Adder");
		deviceAt(-33.8, 151.2);
		MainActivity main = start(MainActivity.class, null);
		DetailedActivity form = newCatchForm(main);
		addPhoto(form);
		fillForm(form);
		weatherOn(form);
		// Bass and Spinnerbait are the first fish and second bait that fillForm picks, and the
		// place is the device location set by deviceAt.
		assertTrue(visibleTexts(form).containsAll(Arrays.asList("Bass", "Spinnerbait", "2.5 kg", "0.45 m", "-33.8000, 151.2000")));
		FishCatch saved = save(form);
		assertEquals("Bass", saved.getFish().getNewName());
		assertEquals(45.0, saved.getLength(), 0);
		assertNotNull(saved.getWeather());
		// The local file is uploaded, so the stored URL starts with the server's api path with
		// "api/" replaced by "media/".
		assertTrue(saved.getImage().startsWith(server.apiPath().replace("api/", "media/")));
		back(main, form);
		// Drawer item 1 is the near-device catches list, which must now include the saved id.
		shadowOf((ListView) main.findViewById(R.id.drawer_menu_list)).performItemClick(1);
		idleUntil(() -> shown(main).contains(saved.getId()));
	}

	@Test
	public void refusesACatchWithoutPhotoFishOrPlace() throws Exception {
		signIn("Refused");
		DetailedActivity form = newCatchForm(start(MainActivity.class, null));
		// Each failed save shows one error dialog, checked in the order photo, fish, location, so
		// each fix reveals the next error.
		shadowOf(form).clickMenuItem(R.id.action_add_catch);
		assertEquals(form.getString(R.string.add_catch_error_no_image), dialogMessage());
		addPhoto(form);
		shadowOf(form).clickMenuItem(R.id.action_add_catch);
		assertEquals(form.getString(R.string.add_catch_error_no_fish), dialogMessage());
		// This test never sets a device location, so once the photo and fields are filled only the
		// place is missing.
		fillForm(form);
		shadowOf(form).clickMenuItem(R.id.action_add_catch);
		assertEquals(form.getString(R.string.add_catch_error_no_Location), dialogMessage());
		assertFalse(form.isFinishing());
	}

	@Test
	public void placePickedOnTheMapIsUsed() throws Exception {
		signIn("Mapper");
		DetailedActivity form = newCatchForm(start(MainActivity.class, null));
		ListenerMapFragment preview = (ListenerMapFragment) form.getFragmentManager().findFragmentById(R.id.add_catch_map_fragment);
		// Tapping the preview opens the map picker, but the point (1, 1) is not what is saved; the
		// place comes from where the picker's camera sits when saving.
		preview.getExtendedMap().clickMap(new LatLng(1, 1));
		PickerActivity picker = open(form);
		ListenerMapFragment map = (ListenerMapFragment) picker.getFragmentManager().findFragmentById(R.id.pick_map);
		map.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.9, 151.1), 15));
		idle();
		picker.getActionBar().getCustomView().findViewById(R.id.save_menu_item).performClick();
		back(form, picker);
		assertTrue(shows(form, "-33.9000, 151.1000"));
		// The preview then holds exactly one marker, at the chosen place.
		assertEquals(1, preview.getExtendedMap().getMarkers().size());
		weatherOn(form);
	}

	@Test
	public void sharesTheNewCatchToTwitterAndFacebook() throws Exception {
		signIn("Sharer");
		deviceAt(-35.28, 149.13);
		DetailedActivity form = newCatchForm(start(MainActivity.class, null));
		addPhoto(form);
		fillForm(form);
		click(form, R.id.add_catch_facebook);
		click(form, R.id.add_catch_twitter);
		// Ticking Twitter shows a TwitterDialog whose content view is a WebView that loads the
		// stub's authorize page.
		Dialog setup = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TwitterDialog).findFirst().get();
		WebView page = (WebView) ((ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0);
		idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		// Requesting the authorize URL without following redirects exposes the Location header,
		// which is then handed to the WebView client as if the page had navigated there.
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		authorize.setInstanceFollowRedirects(false);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location"));
		// The Twitter box becomes checked only after that callback, while Facebook was already
		// checked by its click.
		idleUntil(() -> ((CheckedTextView) form.findViewById(R.id.add_catch_twitter)).isChecked());
		assertTrue(((CheckedTextView) form.findViewById(R.id.add_catch_facebook)).isChecked());
		// Counting the tweets before saving lets the wait and the get() find exactly the tweet
		// this save posted.
		int before = twitter.tweets().size();
		save(form);
		idleUntil(() -> twitter.tweets().size() > before);
		TwitterStub.Tweet tweet = twitter.tweets().get(before);
		// The text names the angler and the fish, and the catch photo travels as media.
		assertEquals("Sharer caught a Bass with Anglerbook.\nhttps://anglerbook.example", tweet.text);
		assertNotNull(tweet.media);
	}
}
