/*
 * Collects email and password and sends them as a LoginRequest once both pass validation, from
 * either the submit button or the keyboard's done action. The request indicator stays on while it
 * runs. onResponse turns it off and hands the returned user to the host as LoginListener, which
 * also receives the forgot-password tap. onPause cancels the queue's requests tagged
 * BaseRequest.class, so no answer arrives after the screen leaves.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.Response;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.LoginRequest;
import com.zalvitro.util.InputValidator;
import com.zalvitro.volley.VolleyHelper;

/**
 * Email and password login. The signed-in user goes to the host's onLoginCompleted; errors are
 * shown by BaseFragment.
 */
public class LoginFragment extends BaseFragment implements Response.Listener<User>, View.OnClickListener {

    private TextView textEmail;
    private TextView textPassword;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof LoginListener)) {
            // The casts in onClick and onResponse rely on this check.
            throw new IllegalStateException("Activity must implement " + LoginListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        textEmail = (TextView) view.findViewById(R.id.login_email);
        textPassword = (TextView) view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_submit).setOnClickListener(this);
        view.findViewById(R.id.login_forgot_password).setOnClickListener(this);

        textEmail.requestFocus();
        // Returning false leaves the event unconsumed, so the keyboard's usual done handling still
        // runs after handleLogin.
        textPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleLogin();
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The email field focused in onCreateView gets the keyboard once the activity exists.
        showKeyboard(textEmail);
    }

    @Override
    public void onPause() {
        super.onPause();
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        // Stops the indicator that the cancelled request would otherwise leave running, since no
        // response will come.
        indicateRequestStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit:
                handleLogin();
                break;
            case R.id.login_forgot_password:
                ((LoginListener) getActivity()).onForgotPassword();
                break;
        }
    }

    /**
     * Nothing is sent unless both fields pass validation.
     */
    private void handleLogin() {
        boolean validInput = new InputValidator(getActivity())
                .isValidInputEmail(textEmail, R.string.wrong_email)
                .isValidInputText(textPassword, R.string.wrong_password)
                .validate();

        if (validInput) {
            hideKeyboard();
            User user = new User();
            // Only the email is trimmed; the password is sent exactly as typed, spaces included.
            user.setEmail(textEmail.getText().toString().trim());
            user.setPassword(textPassword.getText().toString());

            // Started just before queueing; onResponse stops it on success.
            indicateRequestStart();
            LoginRequest request = new LoginRequest(getActivity(), user, this, this);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    @Override
    public void onResponse(User response) {
        indicateRequestStop();
        ((LoginListener) getActivity()).onLoginCompleted(response);
    }
}
