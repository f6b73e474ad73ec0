/*
 * Asks for an email address. On send, it hands that address and the name from the arguments to
 * EmailConfirmationDialog in profile-update mode, which saves the profile and then requests a
 * verification email. The later button only closes the dialog.
 */
package com.zalvitro.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvitro.R;

public class InputEmailDialog extends DialogFragment {

    public static InputEmailDialog getInstance(String name) {
        InputEmailDialog fr = new InputEmailDialog();

        Bundle args = new Bundle();
        args.putString("name", name);
        fr.setArguments(args);
        return fr;
    }

    private String getName() {
        return getArguments().getString("name");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The layout is inflated with a context themed as Holo Light, so its input is styled by
        // that theme whatever the activity's own theme is.
        View view = View.inflate(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light), R.layout.dialog_input_email, null);
        final TextView textView = (TextView)view.findViewById(R.id.input_email);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.email_confirm_later, null)
                .setPositiveButton(R.string.email_confirm_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EmailConfirmationDialog.getInstance(textView.getText().toString(),
                                getName(),
                                true)
                                .show(getFragmentManager(), "EmailConfirmationDialog");
                    }
                })
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog exists by this point, so its window can be told to keep the soft keyboard
        // open while the address is typed.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
