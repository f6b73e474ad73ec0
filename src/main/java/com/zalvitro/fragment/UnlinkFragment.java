/*
 * Shows one unlink action for either a Facebook or a Twitter account, chosen by the integer stored
 * under ARG_TYPE in the fragment arguments. Tapping the action opens a confirmation dialog whose
 * title and message are copied from the two text views. Confirming clears the stored credentials
 * for that account type and reports back through the hosting activity, which onAttach requires to
 * be an OnUnlinkAccountCompletedListener.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.fragment.listener.OnUnlinkAccountCompletedListener;
import com.zalvitro.util.SharedPreferenceHelper;
import com.facebook.Session;

public class UnlinkFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key read in onCreate; its int value is expected to be FACEBOOK_UNLINK or
     * TWITTER_UNLINK.
     */
    public static final String ARG_TYPE = "unlink_type";
    public static final int FACEBOOK_UNLINK = 1;
    public static final int TWITTER_UNLINK = 2;

    private int mode;
    private TextView message;
    private TextView unlink;
    private Dialog confirm;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing at attach time means the casts to the listener inside the confirm handler cannot
        // fail later.
        if (!(activity instanceof OnUnlinkAccountCompletedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnUnlinkAccountCompletedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; a missing key yields 0, which matches neither
        // mode, so the title stays null and confirming does nothing.
        mode = getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unlink, container, false);

        String title = null;
        if (mode == FACEBOOK_UNLINK) {
            title = getString(R.string.setting_unlink_facebook);
        } else if (mode == TWITTER_UNLINK) {
            title = getString(R.string.setting_unlink_twitter);
        }

        message = (TextView)v.findViewById(R.id.unlink_title);
        message.setText(title);

        unlink = (TextView)v.findViewById(R.id.unlink_account);
        unlink.setOnClickListener(this);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog is only created on the first click, so it may still be null; dismissing it
        // here keeps it from staying on screen after the fragment pauses.
        if (confirm != null) {
            confirm.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.unlink_account:
                confirm = new AlertDialog.Builder(getActivity()).setTitle(unlink.getText())
                        .setMessage(message.getText())
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.setting_unlink, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    if (mode == FACEBOOK_UNLINK) {
                                        // The listener is notified only when an active session
                                        // exists; with no session, nothing is cleared and no
                                        // callback runs.
                                        Session session = Session.getActiveSession();
                                        if (session != null) {
                                            session.closeAndClearTokenInformation();
                                            ((OnUnlinkAccountCompletedListener) getActivity()).onFacebookAccountUnlinked();
                                        }
                                    } else if (mode == TWITTER_UNLINK) {
                                        // Stores -1L and null as the saved token before telling
                                        // the activity that the account is unlinked.
                                        SharedPreferenceHelper.saveAccessToken(getActivity(), -1L, null);
                                        ((OnUnlinkAccountCompletedListener) getActivity()).onTwitterAccountUnlinked();
                                    }
                                }
                            }
                        }).create();
                confirm.show();
                break;
        }
    }
}
