/*
 * Turns incoming push messages into system notifications. A wakeful broadcast receiver hands each
 * push intent to onHandleIntent, which runs on the service's worker thread. Only regular messages
 * that carry extras produce a notification, built from their title and body. Both paths end by
 * releasing the receiver's wake lock. sendNotification makes a notification that opens
 * MainActivity when tapped, and uses the current second as both the notification id and the
 * pending-intent request code.
 */
package com.zalvitro.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalvitro.DetailedActivity;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.fragment.CommentsFragment;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    private static final String GCM_BODY = "body";
    private static final String GCM_TITLE = "title";
    private static final String GCM_CATCH_ID = "catch_id";
    private static final String TAG = GcmIntentService.class
            .getSimpleName();
    /**
     * Looked up again on every sendNotification call; no other method reads it.
     */
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        // This name is given to the worker thread that runs onHandleIntent.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents with null or empty extras go straight to the wake-lock release, so no
        // notification is posted for them.
        if (!(extras == null || extras.isEmpty())) { // has effect of
                                                        // unparcelling Bundle
            /*
             * Filter messages based on message type; any other message types
             * are ignored.
             */
            String msg;
            // Other types, such as send errors or deleted-message notices, fall through with no
            // notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                msg = extras.getString(GCM_BODY);
                String title = extras.getString(GCM_TITLE);
                String id = extras.getString(GCM_CATCH_ID);

                // The tap target is always the plain MainActivity intent from getDefaultIntent.
                sendNotification(title, msg, getDefaultIntent());
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    // Currently unused
    private Intent getCommentIntent(Context context, int fishCatchId){
        // Only the id is set, so the comments screen receives a catch that holds just that id,
        // under the "fish_catch" key.
        FishCatch fishCatch = new FishCatch();
        fishCatch.setId(fishCatchId);
        Bundle arguments = new Bundle();
        arguments.putParcelable("fish_catch", fishCatch);
        Class<CommentsFragment> cls = CommentsFragment.class;
        String title = getString(R.string.comments_ab_title);
        
        return DetailedActivity.getLaunchIntent(context, cls, arguments, title, false);
    }

    private Intent getDefaultIntent(){
        // Opens MainActivity with no extras.
        return new Intent(this, MainActivity.class);
    }
    
    // Put the message into a notification and post it.
    private void sendNotification(String title, String msg, Intent intent) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the number of seconds since the epoch; for example, 12,345,678 ms gives 12,345.
        // Two messages in the same second get the same id. The second notification then replaces
        // the first, and FLAG_UPDATE_CURRENT updates the existing pending intent instead of
        // creating a new one.
        int uniqueInt = (int) (System.currentTimeMillis() / 1000);
        PendingIntent contentIntent = PendingIntent.getActivity(this, uniqueInt,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The big-text style lets a long body expand beyond one collapsed line. Auto-cancel
        // removes the notification once it is tapped. DEFAULT_ALL applies the default sound,
        // vibration and lights.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.ic_stat_gcm).setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_fish))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(uniqueInt, mBuilder.build());
    }
}
