/*
 * Shows a blocking progress dialog while it sends an email-verification request, in some cases
 * after first saving a new name and email to the user's profile. The mode comes from the
 * arguments. Without updateProfile, only the resend request is queued. With it, an edit-user
 * request goes first and its success listener queues the resend. Errors from either request, and
 * success of the resend, all land in this fragment's own listeners. These close the dialog and
 * then either show an error, or mark the cached current user as validated and show a confirmation.
 */
package com.zalvitro.fragment.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.request.EditUserRequest;
import com.zalvitro.request.ResendEmailValidationRequest;
import com.zalvitro.util.DialogHelper;
import com.zalvitro.volley.VolleyHelper;

public class EmailConfirmationDialog extends DialogFragment implements
        Response.ErrorListener,
        Response.Listener<Void> {

    /**
     * Resend-only form: the name is stored as null and updateProfile as false.
     */
    public static EmailConfirmationDialog getInstance(String emaile) {
        return getInstance(emaile, null, false);
    }

    public static EmailConfirmationDialog getInstance(String email, String name, boolean updateProfile) {
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("name", name);
        args.putBoolean("updateProfile", updateProfile);
        EmailConfirmationDialog fr = new EmailConfirmationDialog();
        fr.setArguments(args);
        return fr;
    }

    private String getEmail() {
        return getArguments().getString("email");
    }

    private boolean updateProfile() {
        return getArguments().getBoolean("updateProfile");
    }

    private String getName() {
        return getArguments().getString("name");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(null);
        dialog.setMessage(getString(R.string.wait));
        dialog.setIndeterminate(true);
        // The spinner cannot be cancelled by the back key or an outside touch, so it stays up
        // until a request listener or onStop dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(null);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!updateProfile()) {
            resendEmailConfirmation(getActivity());
        } else {
            updateProfileInformation(getActivity());
        }
    }

    /**
     * Runs only when the profile edit succeeds; it chains the resend, so the verification request
     * uses the email that was just saved.
     */
    private Response.Listener<User>editUserListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            if (isAdded()) {
                resendEmailConfirmation(getActivity());
            }
        }
    };

    private void updateProfileInformation(Context context) {
        EditUserRequest request = new EditUserRequest(context,
                getName(), getEmail(),
                editUserListener,
                this);
        VolleyHelper.getQueue(context).add(request);
    }

    private void resendEmailConfirmation(Context context) {
        ResendEmailValidationRequest request = new ResendEmailValidationRequest(context,
                getEmail(),
                this,
                this);
        VolleyHelper.getQueue(context).add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity's state may be saved already when it stops.
        dismissAllowingStateLoss();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The spinner is dismissed first; the isAdded check then keeps the error dialog from being
        // shown once the fragment is no longer attached to an activity.
        dismiss();

        if (isAdded()) {
            DialogHelper.showErrorDialog(getActivity(), getFragmentManager(), error.getMessage());
        }
    }

    @Override
    public void onResponse(Void response) {
        dismiss();

        if (isAdded()) {

            // If no user is cached, the validated flag is not updated, but the confirmation
            // message still appears.
            User user = EntityCacheSession.getCurrentUser(getActivity());
            if (user != null) {
                user.setEmailValidated(true);
                EntityCacheSession.updateCurrentUser(getActivity(), user);
            }

            DialogHelper.showDialog(getFragmentManager(), getString(R.string.email_confirm_sent));
        }
    }
}
