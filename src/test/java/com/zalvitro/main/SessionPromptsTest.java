package com.zalvitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvitro.MainActivity;
import com.zalvitro.R;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.people.Anglers;
import com.zalvitro.util.SessionCounter;
import com.zalvitro.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.MainPeopleCalls;

public class SessionPromptsTest extends Anglers {

    /** The app process starts afresh with these session counts saved, the last session long ago. */
    static void newProcess(Context app, int emailSessions, int pictureSessions) throws Exception {
        Field instance = SessionCounter.class.getDeclaredField("sessionCounter");
        instance.setAccessible(true);
        instance.set(null, null);
        SharedPreferenceHelper.saveEmailConfirmationCount(app, emailSessions);
        SharedPreferenceHelper.savePictureSessionCount(app, pictureSessions);
        SharedPreferenceHelper.saveLastSessionTime(app, 0);
    }

    static AlertDialog dialog(Activity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void eighthSessionAsksToConfirmTheEmailAndNinthToAddAPicture() throws Exception {
        JsonObject ann = join("Ann Prompt");
        Context app = RuntimeEnvironment.getApplication();
        signIn(app, ann);
        newProcess(app, 0, 0);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        idleUntil(() -> SharedPreferenceHelper.isRequestEmailValidate(app) && SharedPreferenceHelper.isPictureUpload(app));

        newProcess(app, 7, 8);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String email = MainPeopleCalls.stored(server, id(ann)).get("email").getAsString();
        assertEquals(main.getString(R.string.email_confirm_msg, email), ((TextView) shadowOf(dialog(main, "PreConfirmDialog")).getView()).getText().toString());
        dialog(main, "PreConfirmDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.getFragmentManager().findFragmentByTag("ErrorDialog") != null);
        assertEquals(main.getString(R.string.email_confirm_sent), shadowOf(dialog(main, "ErrorDialog")).getMessage().toString());
        assertTrue(MainPeopleCalls.stored(server, id(ann)).get("is_email_validated").getAsBoolean());
        assertTrue(EntityCacheSession.getCurrentUser(app).isEmailValidated());

        dialog(main, "UploadPictureDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.getFragmentManager().findFragmentByTag("ImagePickerDialog") != null);
        AlertDialog picker = dialog(main, "ImagePickerDialog");
        picker.getListView().performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedPicture(app));
        idleUntil(() -> MainPeopleCalls.stored(server, id(ann)).has("profile_picture"));
        idleUntil(() -> main.getString(R.string.profile_picture_changed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void promptsWaitForTheirSessionAQuickRestartIsNoSessionAndLaterTakesANewAddress() throws Exception {
        JsonObject ann = join("Ann Later");
        Context app = RuntimeEnvironment.getApplication();
        signIn(app, ann);
        newProcess(app, 0, 0);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        idleUntil(() -> SharedPreferenceHelper.isRequestEmailValidate(app) && SharedPreferenceHelper.isPictureUpload(app));

        newProcess(app, 6, 7);
        for (int i = 0; i < 2; i++) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(main.get().getFragmentManager().findFragmentByTag("PreConfirmDialog"));
            assertNull(main.get().getFragmentManager().findFragmentByTag("UploadPictureDialog"));
            main.pause().stop();
        }

        newProcess(app, 7, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog(main, "PreConfirmDialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> main.getFragmentManager().findFragmentByTag("InputEmailDialog") != null);
        ((TextView) dialog(main, "InputEmailDialog").findViewById(R.id.input_email)).setText("ann.later@anglers.example");
        dialog(main, "InputEmailDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> MainPeopleCalls.stored(server, id(ann)).get("is_email_validated").getAsBoolean());
        assertEquals("ann.later@anglers.example", MainPeopleCalls.stored(server, id(ann)).get("email").getAsString());
    }
}
