/*
 * Sends the old and new password once both fields pass validation, with a progress dialog shown
 * until the answer comes. The anonymous request subclass inspects the raw response body and
 * records in errorField which input the server rejected. onErrorResponse then reads that field to
 * decide where the message goes. errorField is cleared before each send, so an earlier failure
 * cannot steer a new one.
 */
package com.zalvitro.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.ChangePasswordRequest;
import com.zalvitro.util.InputValidator;
import com.zalvitro.volley.VolleyHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Changes the password. A server error keyed old_password or new_password is shown on that field;
 * any other error goes to the error dialog. Success closes the screen.
 */
public class ChangePasswordFragment extends BaseFragment implements Response.Listener<User>, View.OnClickListener {

    private TextView textOldPassword;
    private TextView textNewPassword;
    private ProgressDialog progressDialog;

    /**
     * The field the last server error is keyed by, or null.
     */
    private TextView errorField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        textOldPassword = (TextView) view.findViewById(R.id.change_password_old);
        textNewPassword = (TextView) view.findViewById(R.id.change_password_new);
        view.findViewById(R.id.change_password_save).setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops queued requests tagged BaseRequest.class along with the dialog,
        // so no answer is delivered to a paused screen.
        VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        boolean validInput = new InputValidator(getActivity())
                .isValidInputText(textOldPassword, R.string.wrong_password)
                .isValidInputText(textNewPassword, R.string.wrong_password)
                .validate();

        if (validInput) {
            hideKeyboard();
            errorField = null;
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
            ChangePasswordRequest request = new ChangePasswordRequest(getActivity(),
                    textOldPassword.getText().toString(), textNewPassword.getText().toString(), this, this) {
                @Override
                protected Response<User> parseNetworkResponse(NetworkResponse response) {
                    // Runs on the network thread, before the error is delivered.
                    JsonElement message = new JsonParser().parse(new String(response.data)).getAsJsonObject().get("message");
                    // Only an object-valued message is inspected. A string message, or none,
                    // leaves errorField null, and the error goes to BaseFragment. When both keys
                    // are present, old_password wins because it is tested first.
                    if (message != null && message.isJsonObject()) {
                        if (message.getAsJsonObject().has("old_password")) {
                            errorField = textOldPassword;
                        } else if (message.getAsJsonObject().has("new_password")) {
                            errorField = textNewPassword;
                        }
                    }
                    // Parsing itself still falls to the parent request; the scan above only notes
                    // the field.
                    return super.parseNetworkResponse(response);
                }
            };
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    @Override
    public void onResponse(User response) {
        // progressDialog is always set here, since onClick shows it before queueing the request.
        progressDialog.dismiss();
        Toast.makeText(getActivity(), R.string.change_password_done, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        if (errorField != null) {
            // The message goes into the field's error popup and focus moves there, so the user
            // sees which password to retype.
            errorField.setError(error.getMessage());
            errorField.requestFocus();
        } else {
            super.onErrorResponse(error);
        }
    }
}
