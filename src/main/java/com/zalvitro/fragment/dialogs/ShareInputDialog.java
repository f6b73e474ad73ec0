/*
 * Lets the user edit a message and posts it, with the link appended, to Twitter or Facebook. The
 * arguments hold the type, text and link. onCreateDialog fills an EditText and limits its length
 * so that text plus link fits in 140 characters. OK builds the message and either starts
 * ShareTwitterTask or sends an asynchronous Facebook Graph POST to /me/feed. Both paths show the
 * nested ProgressDialog fragment while they work and report the outcome with a Toast on the
 * application context.
 */
package com.zalvitro.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvitro.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class ShareInputDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = ShareInputDialog.class.getSimpleName();
    /**
     * Character budget for the edited text and the appended link together.
     */
    private static final int MAX_LENGTH = 140;
    private EditText editText;
    /**
     * Values of the "type" argument. Any other value shows the Facebook title, and pressing OK
     * then does nothing.
     */
    public static final int SHARE_TWITTER = 1;
    public static final int SHARE_FACEBOOK = 2;

    private ShareTwitterTask shareTask;
    /**
     * The progress fragment currently shown. Both share paths show and dismiss it through the two
     * helpers below.
     */
    private ProgressDialog progressDialog;

    public static ShareInputDialog newInstance(int type, String textToShare, String link) {
        Bundle args = new Bundle();
        args.putInt("type", type); // 1 for twitter, 2 for facebook
        args.putString("link", link);
        args.putString("textToShare", textToShare);
        ShareInputDialog dlg = new ShareInputDialog();
        dlg.setArguments(args);
        return dlg;
    }

    private String getTextToShare() {
        return getArguments().getString("textToShare");
    }

    private String getLink() {
        String link = getArguments().getString("link");
        // A missing link becomes "", so the length limit and the concatenation still work.
        return link == null ? "" : link;
    }

    private int getType() {
        return getArguments().getInt("type");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        editText = (EditText) LayoutInflater.from(wrapper).inflate(R.layout.twitter_share_dialog, null);
        editText.setText(getTextToShare());
        // The link's length is taken off the budget. For example, a 23-character link leaves 117
        // characters for the text.
        editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(MAX_LENGTH - getLink().length()) });
        editText.setSelection(editText.getText().length());
        return new AlertDialog.Builder(wrapper)
                .setTitle(getType() == SHARE_TWITTER ? R.string.twitter_share_title : R.string.facebook_share_title)
                .setView(editText)
                .setPositiveButton(R.string.twitter_share, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The link is appended with no separator. For Facebook it is also sent as its own
            // "link" parameter.
            String message = editText.getText().toString() + getLink();
            switch (getType()) {
                case SHARE_TWITTER:
                    shareTask = new ShareTwitterTask(getActivity());
                    shareTask.execute(message);
                    break;
                case SHARE_FACEBOOK:
                    Session session = Session.getActiveSession();
                    // The application context is captured so the callback's Toast does not depend
                    // on the fragment still being attached when the response arrives.
                    final Context context = getActivity().getApplicationContext();
                    Bundle parameters = new Bundle();
                    parameters.putString("message", message);
                    parameters.putString("link", getLink());
                    showProgressDialog();
                    // The callback runs when the response arrives. It closes the progress dialog,
                    // then shows either the sent message or the error string followed by
                    // Facebook's error text.
                    new Request(session, "/me/feed", parameters, HttpMethod.POST, new Request.Callback() {
                        @Override public void onCompleted(Response response) {
                            dismissProgressDialog();
                            Toast.makeText(context, response.getError() == null
                                    ? context.getString(R.string.facebook_share_sent)
                                    : context.getString(R.string.facebook_share_error) + response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }).executeAsync();
                    break;
            }
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog();
        // Added through the fragment manager under the tag "ProgressDialog".
        progressDialog.show(getFragmentManager(), "ProgressDialog");
    }

    private void dismissProgressDialog() {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Fragment wrapper around the platform progress dialog. It dismisses itself on pause, so it
     * does not stay on screen after the host pauses.
     */
    public static class ProgressDialog extends DialogFragment {

        @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
            android.app.ProgressDialog dlg = new android.app.ProgressDialog(getActivity());
            dlg.setMessage(getString(R.string.wait));
            return dlg;
        }

        /**
         * Closing on pause also means a later dismissProgressDialog call may find it already gone.
         */
        @Override public void onPause() {
            super.onPause();
            dismiss();
        }
    }

    /**
     * A non-static inner task, so it can call the outer fragment's show and dismiss helpers for
     * the progress dialog.
     */
    private final class ShareTwitterTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private Twitter twitter;
        private String errorMsg;

        public ShareTwitterTask(Context context) {
            // Only the application context is kept, so the final Toast does not need the activity.
            this.context = context.getApplicationContext();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // The client is null when no access token is saved. The task is then cancelled before
            // doInBackground, so onPostExecute never runs and no Toast or progress dialog appears.
            twitter = TwitterDialog.getTwitterInstance(context);
            if (twitter != null){
                showProgressDialog();
            } else {
                cancel(true);
            }
        }

        @Override protected Boolean doInBackground(String... params) {
            String message = params[0];
            boolean result = false;
            try {
                StatusUpdate update = new StatusUpdate(message);
                twitter.updateStatus(update);
                result = true;
            } catch (TwitterException e) {
                Log.e(TAG, "Failed to share to Twitter.", e);
                // Twitter's error text. It may be null, which onPostExecute replaces with "".
                errorMsg = e.getErrorMessage();
            }
            return result;
        }

        @Override protected void onPostExecute(Boolean success) {
            dismissProgressDialog();

            // success is true only when updateStatus returned without throwing.
            Toast.makeText(context, success
                    ? context.getString(R.string.twitter_share_sent)
                    : context.getString(R.string.twitter_share_error) + (errorMsg == null ? "" : errorMsg), Toast.LENGTH_SHORT).show();
        }
    }
}
