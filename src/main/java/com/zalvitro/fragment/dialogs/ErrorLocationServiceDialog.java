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
        return mDialog;
    }
}
