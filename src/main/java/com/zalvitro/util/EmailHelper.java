/*
 * Opens a mail app with a prepared message to the feedback address, with a fixed second address in
 * copy. When no app can handle it, a toast is shown instead. sendFeedback and sendSpotImage fill
 * in the recipient and subject and pass an empty body to sendEmail.
 */
package com.zalvitro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.zalvitro.R;
import com.zalvitro.entity.Spot;

public class EmailHelper {

    private EmailHelper() {}

    private static final String FEEDBACK_CC_EMAIL = "info@tackle-partner.example";
    public static final String FEEDBACK_EMAIL = "feedback@anglerapp.example";

    public static void sendFeedback(Context context, String subject) {
        sendEmail(context, FEEDBACK_EMAIL, subject, "");
    }

    public static void sendSpotImage(Context context, Spot spot) {
        sendEmail(context, FEEDBACK_EMAIL, context.getString(R.string.email_spot_img_subject, spot.getName()), "");
    }

    public static void sendEmail(Context context, String emailTo, String subject, String text) {
        // A mailto URI with ACTION_SENDTO limits the matching handlers to email apps.
        Uri uri = Uri.fromParts("mailto", emailTo, null);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra(Intent.EXTRA_CC, new String[] {FEEDBACK_CC_EMAIL});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);

        PackageManager pm = context.getPackageManager();
        // Handlers are queried first because startActivity with no matching activity throws
        // ActivityNotFoundException.
        int size = pm.queryIntentActivities(i, 0).size();
        if (size != 0) {
            context.startActivity(i);
        } else {
            Toast.makeText(context, context.getString(R.string.error_no_email_app), Toast.LENGTH_SHORT).show();
        }
    }
}
