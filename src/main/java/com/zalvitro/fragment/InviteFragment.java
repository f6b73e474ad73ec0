/*
 * Offers invite actions for Facebook, Twitter and email, and for each social network makes sure
 * the user is logged in and authorized before a share dialog opens. Clicks go through onClick to a
 * per-network method. On Facebook, that method reuses the active session, asks for missing
 * permissions, or logs in through a LoginButton built in code. On Twitter, it opens a setup dialog
 * when no client instance exists. Each successful path ends in handleShare, which shows
 * ShareInputDialog. The UiLifecycleHelper receives every lifecycle event and activity result so
 * the Facebook SDK can finish login and permission flows that return here.
 */
package com.zalvitro.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.fragment.dialogs.ShareInputDialog;
import com.zalvitro.fragment.dialogs.TwitterDialog;
import com.zalvitro.util.EmailHelper;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import twitter4j.Twitter;

public class InviteFragment extends Fragment implements View.OnClickListener, TwitterDialog.TwitterSetupCompletedListener {

    /**
     * Both lists are checked against the session's granted permissions by isSubsetOf: the read
     * list gates the friends screen and the write list gates Facebook sharing.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("user_friends");
    private static final List<String> WRITE_PERMISSIONS = Arrays.asList("publish_actions");

    private TwitterDialog twitterDialog;
    private UiLifecycleHelper uiLifecycleHelper;

    private boolean doneFb = false;
    /**
     * Used by both LoginButton paths: it opens the Facebook share only once the session is open
     * and already holds every write permission, otherwise it does nothing.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened() && isSubsetOf(WRITE_PERMISSIONS, session.getPermissions())) {
                // 2 = Facebook share
                handleShare(ShareInputDialog.SHARE_FACEBOOK);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because every later lifecycle method forwards to it; the share is
        // opened by the login and permission callbacks, not by session changes seen here.
        uiLifecycleHelper = new UiLifecycleHelper(getActivity(), null);
        uiLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);

        // Only the three remaining buttons get this fragment as click listener; the friends entry
        // is hidden and no listener is set on it.
        view.findViewById(R.id.invite_facebook_friends).setVisibility(View.GONE);
        view.findViewById(R.id.invite_facebook_share).setOnClickListener(this);
        view.findViewById(R.id.invite_twitter_share).setOnClickListener(this);
        view.findViewById(R.id.invite_email).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        uiLifecycleHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // twitterDialog stays null until shareOnTwitter has created one, hence the null check
        // before dismissing.
        if (twitterDialog != null)
            twitterDialog.dismiss();
        uiLifecycleHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiLifecycleHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results lets the SDK complete login and permission requests started with this
        // fragment as target, which is what fires the status callbacks.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Ids not matched by any case fall through and do nothing.
        switch (v.getId()) {
            case R.id.invite_facebook_friends:
                shareToFacebookFriends();
                break;
            case R.id.invite_facebook_share:
                shareOnFacebook();
                break;
            case R.id.invite_twitter_share:
                shareOnTwitter();
                break;
            case R.id.invite_email:
                // An empty recipient string is passed; subject and body come from string
                // resources.
                EmailHelper.sendEmail(getActivity(), "",
                        getString(R.string.invite_email_subject),
                        getString(R.string.invite_email_text));
                break;
        }
    }

    /**
     * Three cases: an open session that already has user_friends launches the friends screen at
     * once; an open session lacking it requests the read permission and launches only if the
     * callback sees it granted; otherwise login starts with the read permission.
     */
    private void shareToFacebookFriends() {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed() && session.isOpened()) {
            if (!isSubsetOf(READ_PERMISSIONS, session.getPermissions())) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, READ_PERMISSIONS);
                newPermissionsRequest.setCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if (session.isOpened() && isSubsetOf(READ_PERMISSIONS, session.getPermissions())) {
                            startFacebookFriendsActivity();
                        }
                    }
                });
                session.requestNewReadPermissions(newPermissionsRequest);
            } else {
                startFacebookFriendsActivity();
            }
        } else {
            // The button is never added to a layout and is only clicked in code to reuse its login
            // flow; setFragment routes the resulting activity result to this fragment's
            // onActivityResult.
            LoginButton btn = new LoginButton(getActivity());
            btn.setSessionStatusCallback(callback);
            btn.setReadPermissions(READ_PERMISSIONS);
            btn.setFragment(this);
            btn.performClick();
        }
    }

    private void startFacebookFriendsActivity() {
        DetailedActivity.launchActivity(getActivity(), FacebookFriendsFragment.class, null,
                getString(R.string.invite_facebook_friends_ab_title), true);
    }

    private void shareOnTwitter() {
        // A null instance counts as not yet set up: the dialog runs setup and reports back through
        // onTwitterSetupCompleted, which then opens the share.
        Twitter twitter = TwitterDialog.getTwitterInstance(getActivity());
        if (twitter == null) {
            twitterDialog = new TwitterDialog(getActivity(), this);
            twitterDialog.show();
        } else {
            handleShare(ShareInputDialog.SHARE_TWITTER);
        }
    }

    /**
     * Same three-way flow as shareToFacebookFriends, but with publish permissions and ending in
     * the Facebook share instead of the friends screen.
     */
    private void shareOnFacebook() {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed() && session.isOpened()) {
            if (!isSubsetOf(WRITE_PERMISSIONS, session.getPermissions())) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, WRITE_PERMISSIONS);
                newPermissionsRequest.setCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if (session.isOpened() && isSubsetOf(WRITE_PERMISSIONS, session.getPermissions())) {
                            handleShare(ShareInputDialog.SHARE_FACEBOOK);
                        }
                    }
                });
                // The callback shares only if publish_actions is now granted, so a denied request
                // ends the flow without any message.
                session.requestNewPublishPermissions(newPermissionsRequest);
            } else {
                handleShare(ShareInputDialog.SHARE_FACEBOOK);
            }
        } else {
            LoginButton btn = new LoginButton(getActivity());
            btn.setSessionStatusCallback(callback);
            btn.setPublishPermissions(WRITE_PERMISSIONS);
            btn.setFragment(this);
            btn.performClick();
        }
    }

    // shareType: 1 = Twitter, 2 = Facebook
    private void handleShare(int shareType) {
        // Only the message template differs between networks; both get the same twitter_link
        // string, and any other shareType throws IllegalArgumentException.
        int resId;
        switch (shareType) {
            case ShareInputDialog.SHARE_TWITTER:
                resId = R.string.twitter_share_template;
                break;
            case ShareInputDialog.SHARE_FACEBOOK:
                resId = R.string.facebook_share_template;
                break;
            default:
                throw new IllegalArgumentException("Wrong share type.");
        }

        // The dialog is added through the fragment manager under a fixed tag.
        ShareInputDialog.newInstance(shareType, getString(resId), getString(R.string.twitter_link)).
                show(getFragmentManager(), "ShareInputDialog");
    }

    /**
     * Called by TwitterDialog after setup, continuing the click that found no Twitter instance.
     */
    @Override
    public void onTwitterSetupCompleted() {
        handleShare(ShareInputDialog.SHARE_TWITTER);
    }

    /**
     * Checks each element of subset against superset and stops at the first miss, so an empty
     * subset returns true. Example: subset [publish_actions] against granted [user_friends]
     * returns false on the first element.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

}
