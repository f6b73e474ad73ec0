package com.zalvitro.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.gcm.GcmIntentService;
import com.zalvitro.people.Anglers;
import com.zalvitro.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MainPeopleCalls;

public class PushTest extends Anglers {

    @Test
    public void mainRegistersItsPushIdAndAPushPostsANotificationWhoseTapRefreshesTheFeed() throws Exception {
        JsonObject ann = join("Ann Push"), bob = join("Bob Push");
        follow(ann, bob);
        Context app = RuntimeEnvironment.getApplication();
        signIn(app, ann);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView feed = (ListView) main.get().findViewById(android.R.id.list);
        idleUntil(() -> MainPeopleCalls.stored(server, id(ann)).getAsJsonArray("gcm_tokens").size() == 1);
        assertEquals(SharedPreferenceHelper.getRegistrationId(app),
                MainPeopleCalls.stored(server, id(ann)).getAsJsonArray("gcm_tokens").get(0).getAsString());

        idleUntil(() -> feed.getAdapter() != null);
        caught(bob, 2, 3000, 60, "", -33, 151);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zalvitro")
                .putExtra("title", "Bob caught a Cod").putExtra("body", "A 60 cm Cod at Feed Rock"));
        idleUntil(() -> true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bob caught a Cod", shadowOf(shown).getContentTitle());
        assertEquals("A 60 cm Cod at Feed Rock", shadowOf(shown).getContentText());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode);
        main.newIntent(tap);
        idleUntil(() -> feed.getAdapter().getCount() == 2);
        assertEquals("Cod caught by Bob Push with a Soft plastic.", NotificationFeedTest.text(NotificationFeedTest.row(main.get(), 0), R.id.notification_user_title));
    }
}
