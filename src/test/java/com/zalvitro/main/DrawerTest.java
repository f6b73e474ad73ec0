/*
 * Walks the main screen's navigation drawer as a newly joined angler. Each drawer entry is clicked
 * in turn, and the fragment placed in the drawer content area is checked. The feedback entry is
 * checked to start a mail compose intent instead of changing the screen. Finally a swipe from the
 * left edge opens the drawer so its header can be tapped to reach the angler's own profile. All
 * steps run in order on one MainActivity, so later checks depend on the screen that earlier steps
 * leave behind.
 */
package com.zalvitro.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.widget.ListView;

import com.zalvitro.*;
import com.zalvitro.fragment.*;
import com.zalvitro.people.Anglers;
import com.zalvitro.util.EmailHelper;

import org.junit.Test;

public class DrawerTest extends Anglers {

	@Test
	public void eachDrawerEntryOpensItsScreenTalkToUsMailsAndTheHeaderOpensTheOwnProfile() throws Exception {
		signIn(join("Ann Drawer"));
		MainActivity main = main();
		ListView menu = (ListView) main.findViewById(R.id.drawer_menu_list);
		// Expected fragment for each drawer position, in adapter order. The null at position 9 is
		// the feedback entry, which opens no fragment and is checked after the loop. The array
		// length must equal the adapter count, so adding or moving a drawer entry means changing
		// this array.
		Class<?>[] screens = {NotificationFragment.class, CatchesFragment.class, FishFragment.class, PeopleFragment.class, SpotsFragment.class,
				ChallengesHostFragment.class, WeatherFragment.class, SettingsFragment.class, InviteFragment.class, null, TournamentsPageFragment.class};
		assertEquals(screens.length, menu.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] == null) continue;
			menu.performItemClick(null, i, i);
			// With an always-true condition this is used only to let queued main-thread work
			// settle, so the click's fragment change is in place before the lookup.
			idleUntil(() -> true);
			assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.drawer_content).getClass());
		}

		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "mail.app";
		mailApp.activityInfo.name = "Compose";
		// Makes this exact SENDTO mailto intent resolve to an activity in the test's package
		// manager.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", EmailHelper.FEEDBACK_EMAIL, null)), mailApp);
		menu.performItemClick(null, 9, 9);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(EmailHelper.FEEDBACK_EMAIL, mail.getData().getSchemeSpecificPart());
		assertEquals(main.getString(R.string.feedback_talk_to_us_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Mailing leaves the screen as it was: the content is still the last fragment the loop
		// opened, at position 10.
		assertEquals(TournamentsPageFragment.class, main.getFragmentManager().findFragmentById(R.id.drawer_content).getClass());

		// The header is reachable only with the drawer open, so the drawer is dragged open the way
		// a finger does.
		swipeDrawerOpen(main);
		assertEquals("Ann Drawer", text(main.findViewById(R.id.left_drawer), R.id.drawer_profile_name));
		main.findViewById(R.id.drawer_profile_container).performClick();
		// A new angler has no catches, so "0\nCatches" on screen shows that the profile has loaded
		// its counts.
		idleUntil(() -> visibleTexts(main).contains("0\nCatches"));
		assertEquals(ProfileFragment.class, main.getFragmentManager().findFragmentById(R.id.drawer_content).getClass());
		assertEquals(main.getString(R.string.profile_ab_title), main.getActionBar().getTitle());
	}
}
