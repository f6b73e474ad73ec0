/*
 * Drives the signed-out start screen. Two buttons hand off to the host's LoginListener, and a
 * Facebook button opens a Facebook session. The status callback, registered with both
 * UiLifecycleHelper and the button, turns an opened session into an FBLoginRequest. onResponse
 * then either completes login with the returned user or fetches the Facebook profile and launches
 * the join form. facebookRequestRunning stops the exchange from starting twice and is cleared on
 * every way the flow ends, including onPause.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.entity.FBUser;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.FBLoginRequest;
import com.zalvitro.volley.VolleyHelper;
import com.zalvitro.widget.ZalvitroFacebookButton;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

/**
 * Signed-out root screen. Login and join are handed to the host; the Facebook login runs here and
 * ends either in the host's onLoginCompleted or in the pre-filled join form.
 */
public class InitialFragment extends BaseFragment implements View.OnClickListener, Response.Listener<FBUser> {

    /**
     * Requested at Facebook login; showFacebookRegistration reads the email and birthday that
     * these cover.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("email", "user_birthday");

    private UiLifecycleHelper uiLifecycleHelper;
    private boolean facebookRequestRunning;

    /**
     * Called on every session change; an opened session is exchanged once for a server login.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // The same callback is registered twice and fires on every state change, so without
            // the flag one login could queue several server requests.
            if (state.isOpened() && !facebookRequestRunning) {
                facebookRequestRunning = true;
                indicateRequestStart();
                // The Facebook access token goes to the server, which answers with an FBUser
                // saying whether an account is registered.
                FBLoginRequest request = new FBLoginRequest(getActivity(), session.getAccessToken(), false,
                        InitialFragment.this, InitialFragment.this);
                VolleyHelper.getQueue(getActivity()).add(request);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onClick and onResponse cast getActivity() to LoginListener without checking again.
        if (!(activity instanceof LoginListener)) {
            throw new IllegalStateException("Activity must implement " + LoginListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here with the same callback the button gets later, ahead of every lifecycle call
        // forwarded below.
        uiLifecycleHelper = new UiLifecycleHelper(getActivity(), callback);
        uiLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial, container, false);

        view.findViewById(R.id.initial_login).setOnClickListener(this);
        view.findViewById(R.id.initial_join).setOnClickListener(this);

        ZalvitroFacebookButton facebookButton = (ZalvitroFacebookButton) view.findViewById(R.id.initial_facebook);
        facebookButton.setFragment(this);
        facebookButton.setReadPermissions(READ_PERMISSIONS);
        facebookButton.setSessionStatusCallback(callback);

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
        uiLifecycleHelper.onPause();
        // Cancelling the request and clearing the flag let a later opened-session callback start a
        // fresh exchange instead of waiting on one that will never answer.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        facebookRequestRunning = false;
        indicateRequestStop();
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
        // Passes the Facebook login screen's result on to the session, which then reports its new
        // state through callback.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.initial_login:
                ((LoginListener) getActivity()).onLoginMethodSelected(LoginMethod.LOGIN_REGULAR);
                break;
            case R.id.initial_join:
                ((LoginListener) getActivity()).onLoginMethodSelected(LoginMethod.LOGIN_JOIN);
                break;
        }
    }

    @Override
    public void onResponse(FBUser response) {
        // For a registered account the flow ends here; otherwise the spinner stays on until the
        // profile request finishes.
        if (response.isRegistered()) {
            indicateRequestStop();
            facebookRequestRunning = false;
            ((LoginListener) getActivity()).onLoginCompleted(response.getUser());
        } else {
            showFacebookRegistration(Session.getActiveSession());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Cleared so that another opened-session callback can retry; the parent's handler then
        // deals with the error.
        facebookRequestRunning = false;
        super.onErrorResponse(error);
    }

    /**
     * Reads the Facebook profile and opens the join form pre-filled with it. RegisterFragment
     * calls equals on the birthday, so it is never null.
     */
    private void showFacebookRegistration(final Session session) {
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, com.facebook.Response response) {
                indicateRequestStop();
                facebookRequestRunning = false;
                // Spinner and flag are reset before these checks, so a detached fragment or a
                // missing profile still ends the flow, just without opening the form.
                if (getActivity() == null || user == null) {
                    return;
                }
                Intent intent = PickerActivity.getLaunchIntent(getActivity(), RegisterFragment.class, null,
                        getString(R.string.join_ab_title));
                intent.putExtra("fb_registration", true);
                intent.putExtra("token", session.getAccessToken());
                intent.putExtra("email", (String) user.getProperty("email"));
                intent.putExtra("user_first_name", user.getFirstName());
                intent.putExtra("user_last_name", user.getLastName());
                intent.putExtra("birthday", user.getBirthday() != null ? user.getBirthday() : "");
                startActivity(intent);
            }
        }).executeAsync();
    }
}
