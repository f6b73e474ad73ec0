/*
 * Shows one error message, passed in through the arguments, in an alert whose single OK button
 * just closes it.
 */
package com.zalvitro.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ErrorDialog extends DialogFragment {

    public static ErrorDialog newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        ErrorDialog fr = new ErrorDialog();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("msg"))
                .setPositiveButton(getString(android.R.string.ok), null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The message view exists only after the alert has been shown, hence this lookup in
        // onResume; if the alert has no such view, centering is skipped.
        TextView textView = ((TextView)getDialog().findViewById(android.R.id.message));

        if (textView != null) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }
}
