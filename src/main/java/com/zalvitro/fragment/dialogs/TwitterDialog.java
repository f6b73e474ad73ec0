/*
 * Runs Twitter OAuth sign-in inside a WebView, saves the resulting access token, and hands out a
 * shared Twitter client built from it. show() starts AuthRequestUrlAsyncTask. That task replaces
 * the static client, overwrites the saved token, gets a request token and loads its authorization
 * URL. DialogWebViewClient watches each navigation. When a verifier appears, SaveToSharedAsyncTask
 * exchanges it for an access token and saves it with the user id. Success sets setupCompleted and
 * calls the completed listener. Any dismiss before that calls the failed listener, if one was
 * given.
 */
package com.zalvitro.fragment.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalvitro.R;
import com.zalvitro.util.SharedPreferenceHelper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.NullAuthorization;
import twitter4j.auth.RequestToken;

public class TwitterDialog extends Dialog {
    /**
     * The running request task. It is replaced on each show() and cancelled on dismiss.
     */
    private AuthRequestUrlAsyncTask task;

    private TwitterSetupCompletedListener listener;
    private TwitterSetupFailedListener errorListener;
    private WebView webView;
    private ProgressDialog progressDialog;

    /**
     * Set only after the token is saved. dismiss() reads it to decide whether to report failure.
     */
    private boolean setupCompleted;
    /**
     * One client shared by every dialog and by getTwitterInstance. SaveToSharedAsyncTask must use
     * the same instance the auth task created, because getOAuthAccessToken(verifier) relies on the
     * request token that instance obtained.
     */
    private static Twitter twitterInstance;
    private static final String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

    public interface TwitterSetupCompletedListener {
        public void onTwitterSetupCompleted();
    }

    public interface TwitterSetupFailedListener {
        public void onTwitterSetupFailed();
    }

    /**
     * Returns null when no token is saved. Otherwise it returns the static client, creating and
     * configuring one with the consumer pair and saved token only if none exists yet.
     */
    public static Twitter getTwitterInstance(Context context) {
        Twitter twitter = null;
        AccessToken accessToken = SharedPreferenceHelper.getAccessToken(context);
        if (accessToken != null) {
            if (twitterInstance == null) {
                twitterInstance = new TwitterFactory().getInstance();
                twitterInstance.setOAuthConsumer(consumerKey, consumerSecret);
                twitterInstance.setOAuthAccessToken(accessToken);
            }
            twitter = twitterInstance;
        }
        return twitter;
    }

    public TwitterDialog(Context context, final TwitterSetupCompletedListener listener) {
        this(context, listener, null);
    }

    public TwitterDialog(Context context, final TwitterSetupCompletedListener listener, final TwitterSetupFailedListener errorListener) {
        super(context);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before content is added, which happens at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.login_loading));

        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new DialogWebViewClient());
        addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override public void show() {
        super.show();
        // Any earlier task is cancelled, so only one request flow feeds the WebView.
        if (task != null) {
            task.cancel(true);
        }
        task = new AuthRequestUrlAsyncTask();
        task.execute();
        // The progress dialog stays until the first page finishes loading or the flow fails.
        progressDialog.show();
    }

    @Override public void dismiss() {
        // Every way of closing goes through here: user, denial, error and success. Only success
        // sets setupCompleted first, so all other exits call the failed listener.
        super.dismiss();
        progressDialog.dismiss();

        if (task != null){
            task.cancel(true);
        }

        if (!setupCompleted && errorListener != null) {
            errorListener.onTwitterSetupFailed();
        }
    }

    /**
     * Dismisses before showing the Toast, so a failure also reaches the failed listener.
     */
    protected void onFail(String msg) {
        dismiss();
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private class AuthRequestUrlAsyncTask extends AsyncTask<Void, Void, String> {
        private TwitterException error;

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected String doInBackground(Void... params) {
            // Each sign-in starts with a new client and overwrites the saved token with id -1 and
            // a null token.
            twitterInstance = new TwitterFactory().getInstance();
            SharedPreferenceHelper.saveAccessToken(getContext(), -1L, null);

            Twitter twitter = twitterInstance;
            // The consumer pair is set only while the new client has no authorization configured.
            if (twitter.getAuthorization() instanceof NullAuthorization) {
                twitter.setOAuthConsumer(consumerKey, consumerSecret);
            }

            String requestUrl = null;
            try {
                RequestToken requestToken = twitter.getOAuthRequestToken();
                requestUrl = requestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                error = e;
                e.printStackTrace();
            }
            // Returns null on failure. onPostExecute checks error first, so a null URL is never
            // loaded.
            return requestUrl;
        }

        @Override protected void onPostExecute(String url) {
            if (error != null) {
                onFail(error.getMessage());
            } else {
                webView.loadUrl(url);
            }
        }
    }

    private class DialogWebViewClient extends WebViewClient {

        /**
         * Returning true stops the WebView from loading the URL; false lets it load.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overridden = true;
            final Uri uri = Uri.parse(url);
            final String oAuthToken = uri.getQueryParameter("oauth_token");
            final String oAuthVerifier = uri.getQueryParameter("oauth_verifier");
            final boolean denied = uri.getQueryParameter("denied") != null;
            final boolean authorize = uri.toString().contains("authorize");

            // Checks run in order: a verifier finishes sign-in, a "denied" parameter closes the
            // dialog, pages carrying oauth_token or containing "authorize" stay in the WebView,
            // and anything else opens externally.
            if (!TextUtils.isEmpty(oAuthVerifier)) {
                // The dialog is hidden rather than dismissed, so the failed listener does not fire
                // while the token is still being saved.
                hide();
                new SaveToSharedAsyncTask().execute(oAuthVerifier);
            } else if (denied) {
                dismiss();
            } else if (!TextUtils.isEmpty(oAuthToken) || authorize) {
                overridden = false;
            } else {
                // Links outside the sign-in flow open through an ACTION_VIEW intent, and the
                // WebView does not load them.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return overridden;
        }

        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any page load error ends the flow and shows the WebView's error description.
            onFail(description);
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress dialog is shown for each page load and dismissed in onPageFinished.
            progressDialog.show();
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }
    }

    private class SaveToSharedAsyncTask extends AsyncTask<String, Void, Void> {
        private TwitterException error;

        @Override protected Void doInBackground(String... params) {
            final String oauthVerifier = params[0];
            try {
                Twitter twitter = twitterInstance;
                // Exchanges the verifier for an access token using the request token held by the
                // shared client.
                AccessToken token = twitter.getOAuthAccessToken(oauthVerifier);
                // verifyCredentials makes a second network call so the user id can be saved
                // alongside the token.
                SharedPreferenceHelper.saveAccessToken(getContext(), twitter.verifyCredentials().getId(), token);
            } catch (TwitterException e) {
                e.printStackTrace();
                error = e;
            }
            return null;
        }

        @Override protected void onPostExecute(Void url) {
            if (error != null) {
                onFail(error.getMessage());
            } else {
                // setupCompleted must be set before dismiss(), or dismiss would also report
                // failure. listener is called without a null check, so it must be provided.
                setupCompleted = true;
                listener.onTwitterSetupCompleted();
                dismiss();
            }
        }
    }
}
