/*
 * Drives the account settings screen against the stub server. Each test signs in through
 * SignedInTestBase, opens the screen from the settings' account row, acts on its views, then reads
 * the user back with me() to check what the server stored. The helpers account, save and photo
 * wrap the repeated steps of opening the screen, submitting name and email from the options menu,
 * and choosing a row of the photo dialog. Screens started by the account screen are only recorded,
 * so each result is handed back by hand with receiveResult. Media answers the media scanner call
 * that the camera flow makes.
 */
package com.zalvitro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitro.DetailedActivity;
import com.zalvitro.ImageViewActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.request.LoginRequest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountSettingsTest extends SignedInTestBase {

	/** Account settings, opened from the settings' account row. */
	private static Activity account(String email, String name) throws Exception {
		// Drawer position 7 is the settings screen, as SettingsTest checks by its title, and the
		// account row lives there.
		MainActivity m = signedIn(email, name, 7).get();
		m.findViewById(R.id.setting_account_zalvitro).performClick();
		Activity a = started(m, DetailedActivity.class);
		// The title carries the signed-in user's name, which shows the screen opened for the user
		// just joined.
		assertEquals(name, a.getActionBar().getTitle());
		return a;
	}

	/**
	 * Fills both fields and taps the save item, then idle() runs the main looper so a validation
	 * dialog posted by the tap is showing before the caller reads the top window.
	 */
	private static void save(Activity a, String name, String email) {
		((EditText) a.findViewById(R.id.account_setting_name)).setText(name);
		((EditText) a.findViewById(R.id.account_setting_email)).setText(email);
		shadowOf(a).clickMenuItem(R.id.action_account_save);
		idle();
	}

	/** Picks a row of the photo dialog and returns the intent it started, if any. */
	private static Intent photo(Activity a, String row) {
		a.findViewById(R.id.account_setting_photo_container).performClick();
		idle();
		ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Rows are found by their rendered text, not by position: each row view is built through
		// the adapter and flattened with texts(), and every row whose text contains the label gets
		// clicked.
		for (int i = 0; i < rows.getCount(); i++) {
			if (texts(rows.getAdapter().getView(i, null, rows)).contains(row)) {
				rows.performItemClick(null, i, i);
			}
		}
		idle();
		// Null when the chosen row started no activity; the remove call ignores this value.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void jpeg(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 8x8 JPEG, so the app finds a decodable image at the path it is given.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void editNameAndEmail() throws Exception {
		Activity a = account("acc-edit@example.com", "Ann Account");
		// The save item stays hidden until a field takes focus, so focusing the name field is the
		// step that reveals it.
		assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.action_account_save).isVisible());
		a.findViewById(R.id.account_setting_name).requestFocus();
		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.action_account_save).isVisible());
		// The empty-name and empty-email messages are checked right after idle, while the
		// malformed address and the success message are awaited with idleUntil because they come
		// back later.
		save(a, "", "acc-edit@example.com");
		assertTrue(topWindowTexts().contains("Please enter your name."));
		save(a, "Ann Angler", "");
		assertTrue(topWindowTexts().contains("Please enter your email address."));
		save(a, "Ann Angler", "ann-at-example");
		idleUntil(() -> topWindowTexts().contains("Enter a valid email"));
		save(a, "Ann Angler", "acc-ann@example.com");
		idleUntil(() -> topWindowTexts().contains("Your account has been saved."));
		// Reading the stub's record shows the save reached the server, not only the local fields.
		assertEquals("Ann Angler", me().get("name").getAsString());
		assertEquals("acc-ann@example.com", me().get("email").getAsString());
	}

	@Test
	public void profilePictureFromCameraAndGallery() throws Exception {
		Activity a = account("acc-photo@example.com", "Phil Photo");
		// Registering a handler for ACTION_IMAGE_CAPTURE makes the camera intent resolve when the
		// app starts it.
		installApp(a, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		Intent capture = photo(a, "Take a photo");
		// The camera intent names its output file in EXTRA_OUTPUT; writing the JPEG there does the
		// camera's part before the result arrives.
		jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// A null data intent, since the camera result is read from the output file.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		idleUntil(() -> "Your profile picture has been changed.".equals(ShadowToast.getTextOfLatestToast()));
		String first = me().get("profile_picture").getAsString();

		Intent pick = photo(a, "Choose from gallery");
		File picked = File.createTempFile("picked", ".jpg");
		jpeg(picked);
		// Clearing the toast keeps the camera's message from satisfying the next wait, which
		// accepts any toast.
		ShadowToast.reset();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		String second = me().get("profile_picture").getAsString();
		// A different URL shows the gallery image replaced the camera one on the server.
		assertFalse(second.equals(first));

		Intent view = photo(a, "View photo");
		assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
		// The viewer gets the current picture's URL in its url extra.
		assertEquals(second, view.getStringExtra("url"));

		photo(a, "Remove photo");
		// Removal shows no awaited toast, so the test waits for every request to be answered
		// before reading the null field.
		idleUntil(SignedInTestBase::answered);
		assertTrue(me().get("profile_picture").isJsonNull());
	}

	@Test
	public void favouriteFishFromThePicker() throws Exception {
		Activity a = account("acc-fish@example.com", "Fin Fisher");
		a.findViewById(R.id.account_setting_favourive_fish).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The picker is built from the recorded intent, because the started activity is not
		// created on its own.
		PickerActivity p = open(PickerActivity.class, intent).get();
		idle();
		ListView fish = (ListView) p.findViewById(android.R.id.list);
		// At least three rows must be laid out before row index 2 can be read and tapped.
		idleUntil(() -> fish.getChildCount() > 2);
		String name = ((TextView) fish.getChildAt(2).findViewById(R.id.fish_title)).getText().toString();
		fish.performItemClick(fish.getChildAt(2), 2, fish.getItemIdAtPosition(2));
		assertTrue(p.isFinishing());
		// The picker's result code and intent, set when the row tap finished it, go back to the
		// account screen as its returned result.
		shadowOf(a).receiveResult(intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idleUntil(() -> "Your favourite fish has been changed.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Favourite fish: " + name, ((TextView) a.findViewById(R.id.account_setting_favourive_fish)).getText());
		assertEquals(name, me().getAsJsonObject("favourite_fish").get("name").getAsString());
	}

	@Test
	public void changePasswordShowsTheServersFieldErrors() throws Exception {
		Activity a = account("acc-pwd@example.com", "Paula Pass");
		a.findViewById(R.id.account_setting_pswd_change).performClick();
		Activity p = started(a, DetailedActivity.class);
		assertEquals("Change password", p.getActionBar().getTitle());
		EditText old = (EditText) p.findViewById(R.id.change_password_old);
		EditText now = (EditText) p.findViewById(R.id.change_password_new);
		old.setText("wrong1");
		now.setText("newsecret");
		// The stub rejects the old password, and the message is shown as the old field's error.
		p.findViewById(R.id.change_password_save).performClick();
		idleUntil(() -> old.getError() != null);
		assertEquals("Wrong password", old.getError().toString());
		old.setText("secret1");
		// A 3-character password gets the length message on the new field, so each server error
		// lands on its matching field.
		now.setText("abc");
		p.findViewById(R.id.change_password_save).performClick();
		idleUntil(() -> now.getError() != null);
		assertEquals("Use at least 6 characters", now.getError().toString());
		now.setText("newsecret");
		p.findViewById(R.id.change_password_save).performClick();
		idleUntil(p::isFinishing);
		assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
		User u = new User();
		u.setEmail("acc-pwd@example.com");
		u.setPassword("newsecret");
		Object[] out = new Object[1];
		// A fresh login with the new password confirms the change; the callbacks put a User in
		// out[0] on success or the error otherwise, which instanceof tells apart.
		assertTrue(send(new LoginRequest(p, u, r -> out[0] = r, e -> out[0] = e), out) instanceof User);
	}

	/** The system's media scanner, which the framework asks to index the camera's output file (target SDK 22). */
	public static class Media extends Provider {
		/**
		 * Ignores method and extras and returns the given path as a file URI under EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
	}
}
