/*
 * Asks for an email address and sends a password restore request for it, started from the
 * keyboard's Done action or from the menu item. InputValidator checks the email first. On success
 * the host activity, which onAttach requires to implement PasswordRestoreListener, is told through
 * onPasswordCompleted. Requests tagged BaseRequest.class are cancelled when the fragment pauses.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.Response;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.RestoreRequest;
import com.zalvitro.util.InputValidator;
import com.zalvitro.volley.VolleyHelper;

public class ForgotPasswordFragment extends BaseFragment implements Response.Listener<Void> {

    private TextView textEmail;

    /**
     * Callback the host activity must implement to learn that the restore request succeeded.
     */
    public interface PasswordRestoreListener {
        public void onPasswordCompleted();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof PasswordRestoreListener)) {
            throw new IllegalStateException("Activity must implement "
                    + PasswordRestoreListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forgot_password_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        textEmail = (TextView) view.findViewById(R.id.forgot_email);

        textEmail.requestFocus();
        textEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handlePasswordRestore();
                }
                // Returning false lets TextView's default Done handling, which hides the keyboard,
                // run after the restore attempt.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pending request with that tag is cancelled here, and Volley does not call its
        // listener afterwards.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the soft keyboard on the email field, which onCreateView focused.
        showKeyboard(textEmail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the restore action is reported as handled; other items return false so they can be
        // handled elsewhere.
        boolean handled = false;
        if (R.id.action_restore_password == item.getItemId()) {
            handled = true;
            handlePasswordRestore();
        }

        return handled;
    }

    private void handlePasswordRestore() {
        boolean validInput = new InputValidator(getActivity())
                .isValidInputEmail(textEmail, R.string.wrong_email)
                .validate();

        // When the field fails the email check nothing is sent.
        if (validInput) {
            User user = new User();
            // Only the trimmed email is set on an otherwise new User, which RestoreRequest takes.
            user.setEmail(textEmail.getText().toString().trim());

            RestoreRequest request = new RestoreRequest(getActivity(), user, this, this);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    @Override
    public void onResponse(Void response) {
        ((PasswordRestoreListener) getActivity()).onPasswordCompleted();
    }
}
