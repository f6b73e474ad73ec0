package com.zalvitro.fragment.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ErrorLocationServiceDialog extends DialogFragment {

    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is not kept when the activity is recreated, and the fragment then shows
        // nothing.
        if (mDialog == null) {
            setShowsDialog(false);
        }
        return mDialog;
    }
}
