package com.zalvitro.gcm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalvitro.request.GCMTokenRequest;
import com.zalvitro.util.SharedPreferenceHelper;
import com.zalvitro.volley.VolleyHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Helpers for Google Cloud Messaging registration.
 */
public class GcmHelper {

    /**
     * Project number
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String TAG = GcmHelper.class.getSimpleName();

    private GcmHelper() {
        // util
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's shared preferences and
     * sends it to the backend.
     */
    public static void registerInBackground(Context context,
            final GoogleCloudMessaging gcm) {
        // Only the application context is captured, so the background thread never holds an
        // Activity that may be destroyed before registration finishes.
        final Context appContext = context.getApplicationContext();
        // gcm.register blocks on network I/O, so it has to run off the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String regid = gcm.register(SENDER_ID);

                    // Persist the regID - no need to register again.
                    SharedPreferenceHelper.storeRegistrationId(appContext,
                            regid);

                    // Runs only after the ID is stored; if register throws, neither the store nor
                    // the backend call happens.
                    sendRegistrationIdToBackend(appContext, regid);
                } catch (IOException ex) {
                    Log.e(TAG, "Error during GCM registration: " + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity activity, int requestId) {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS returns false, whether or not a dialog was shown. The
        // dialog's outcome comes back to the activity under requestId.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        requestId).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Sends the registration ID to the server.
     */
    public static void sendRegistrationIdToBackend(Context context,
            String regId) {
        // No listeners are passed, so the caller is told of neither success nor failure.
        GCMTokenRequest request = new GCMTokenRequest(context, regId, null,
                null);
        VolleyHelper.getQueue(context).add(request);
    }
}
