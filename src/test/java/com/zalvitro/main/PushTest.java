/*
 * Follows the push path from one end to the other. A set-up MainActivity registers a token that
 * the stub server stores for the signed-in angler. A broadcast shaped like a push message makes
 * the app start GcmIntentService, which posts a system notification with the message's title and
 * body. The notification's tap intent, delivered to the running single-top MainActivity, reloads
 * the feed so that a catch made after the first load appears.
 */
package com.zalvitro.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;

import com.google.gson.JsonObject;
import com.zalvitro.*;
import com.zalvitro.gcm.GcmIntentService;
import com.zalvitro.people.Anglers;
import com.zalvitro.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends Anglers {

	@Test
	public void mainRegistersItsPushIdAndAPushPostsANotificationWhoseTapRefreshesTheFeed() throws Exception {
		JsonObject ann = join("Ann Push"), bob = join("Bob Push");
		follow(ann, bob);
		signIn(ann);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> stored(ann).getAsJsonArray("gcm_tokens").size() == 1);
		// The server must hold the same registration id that the app saved in shared preferences.
		assertEquals(SharedPreferenceHelper.getRegistrationId(app()), stored(ann).getAsJsonArray("gcm_tokens").get(0).getAsString());
		idleUntil(() -> list(main.get()).getAdapter() != null);

		// This catch is made after the feed's first load, so only the reload caused by the tap can
		// show it.
		caught(bob, 2, 3000, 60, "", -33, 151);
		// The push action and the package category route the broadcast; the title and body extras
		// become the notification's texts.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zalvitro")
				.putExtra("title", "Bob caught a Cod").putExtra("body", "A 60 cm Cod near Sydney"));
		idleUntil(() -> true);
		Intent service = shadowOf((Application) app()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// The test environment only records service starts, so the service is built and run
		// directly on the captured intent.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Bob caught a Cod", shadowOf(shown).getContentTitle());
		assertEquals("A 60 cm Cod near Sydney", shadowOf(shown).getContentText());

		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Single-top launch mode lets the tap reach the running activity through onNewIntent
		// rather than creating a second one.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app().getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode);
		main.newIntent(tap);
		idleUntil(() -> list(main.get()).getAdapter().getCount() == 2);
		assertEquals("Cod caught by Bob Push with a Soft plastic.", NotificationFeedTest.message(main.get(), 0));
	}
}
