/*
 * Fills the join form step by step, checking each refusal before anything is sent. The last name,
 * birthday and favourite fish each raise a field error until set; the fish comes back as a result
 * from a picker activity. An already used e-mail draws the server's dialog, and a new one
 * registers the user and opens the tutorial.
 */
package com.zalvitro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zalvitro.InitialActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.TutorialActivity;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.FishFragment;
import com.zalvitro.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AuthTestBase {

	@Test
	public void joinFormRegistersAndOpensTutorial() throws Exception {
		String taken = newEmail();
		register(taken, "secret1");
		// register stored a session; clearing it lets the join form start from the signed-out root
		// screen.
		SharedPreferenceHelper.saveSession(app(), null);

		InitialActivity activity = open(InitialActivity.class, null);
		click(activity, R.id.initial_join);
		assertEquals("Join", activity.getActionBar().getTitle());
		set(activity, R.id.join_email, taken);
		set(activity, R.id.join_first_name, "Ann");
		set(activity, R.id.join_password, "secret1");
		// With last name, birthday and fish all missing, the error lands on the last name field.
		click(activity, R.id.join_join);
		assertEquals("Please enter your last name", error(activity, R.id.join_last_name));
		set(activity, R.id.join_last_name, "Angler");

		click(activity, R.id.join_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 6 means July and the field shows 25/07/1990.
		date.updateDate(1990, 6, 25);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("25/07/1990", text(activity, R.id.join_birthday));

		click(activity, R.id.join_join);
		// With the birthday now set, the remaining missing field is the favourite fish.
		assertEquals("Please pick your favourite fish", error(activity, R.id.join_fav_fish_title));

		// the favourite fish is picked in FishFragment, in the picker the form starts for a result
		click(activity, R.id.join_favourite_fish);
		// nextStarted only reads the intent the form started; the picker runs when open is called
		// with it.
		Intent pick = nextStarted();
		assertEquals(FishFragment.class.getName(), pick.getStringExtra(PickerActivity.EXTRA_FRAGMENT));
		PickerActivity picker = open(PickerActivity.class, pick);
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The fish list fills from a request, so it is empty until the answer arrives.
		idleUntil(() -> list.getCount() > 0);
		shadowOf(list).performItemClick(0);
		// Picking a row sets the result and finishes the picker at once.
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		Fish fish = result.getParcelableExtra(PickerActivity.PICKER_RESULT);
		// back hands the picker's result to InitialActivity under the original request intent and
		// resumes the form.
		back(pick);
		// The form shows the fish's new name, not its plain name.
		assertEquals(fish.getNewName(), text(activity, R.id.join_favourite_fish_name));
		click(activity, R.id.radio_button_expert);

		// the server's field error for an e-mail already taken
		click(activity, R.id.join_join);
		// The server's field error arrives after the request, shown as a dialog rather than on the
		// field.
		assertEquals("This email is already registered", awaitDialogMessage());
		pressOk();

		String email = newEmail();
		set(activity, R.id.join_email, email);
		click(activity, R.id.join_join);
		assertEquals(TutorialActivity.class.getName(), awaitStarted().getComponent().getClassName());
		User user = EntityCacheSession.getCurrentUser(activity);
		assertEquals(email, user.getEmail());
		assertEquals("Ann Angler", user.getName());
		// The fish chosen in the picker is the one saved on the new user.
		assertEquals(fish.getId(), user.getFavouriteFish().getId());
		assertTrue(activity.isFinishing());
	}

}
