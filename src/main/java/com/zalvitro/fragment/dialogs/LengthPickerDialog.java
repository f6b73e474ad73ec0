/*
 * Asks the user for a length and returns it, always in centimetres, to the target fragment through
 * onActivityResult. The arguments carry the previous value. onCreateDialog reads the saved unit,
 * checks the matching radio button and fills the field, converting to metres for display when
 * needed. Checking a radio button saves the unit straight away. On OK the text is parsed,
 * converted from metres if that unit is checked, and sent under LENGTH_RESULT. An empty field on
 * OK sends RESULT_CANCELED. The Cancel button has no listener and sends nothing. setTargetFragment
 * must be called before showing, because every onClick path calls getTargetFragment().
 */
package com.zalvitro.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zalvitro.R;
import com.zalvitro.util.FishMeasureHelper;
import com.zalvitro.util.SharedPreferenceHelper;

public class LengthPickerDialog extends DialogFragment implements DialogInterface.OnClickListener,
                                                                    RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    private CompoundButton radioCm;
    private CompoundButton radioM;
    private EditText editText;

    /**
     * Intent extra key for the result. The value is stored as a boxed Double in centimetres.
     */
    public static final String LENGTH_RESULT = "length_result";

    /**
     * Unit the field is shown in. It is saved in preferences, so the next opening starts with the
     * last unit chosen.
     */
    public enum LengthInputMode {
        CENTIMETERS,
        METERS
    }

    /**
     * NaN and infinite values are not stored, so getPrevValue falls back to Bundle's default of
     * 0.0 and the field starts empty.
     */
    public static LengthPickerDialog newInstance(double prevValue) {
        Bundle args = new Bundle();
        if (!Double.isInfinite(prevValue) && !Double.isNaN(prevValue)) {
            args.putDouble("prevValue", prevValue);
        }
        LengthPickerDialog fragment = new LengthPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns 0.0 when newInstance stored nothing, because that is the Bundle default.
     */
    private double getPrevValue() {
        return getArguments().getDouble("prevValue");
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        View view = LayoutInflater.from(wrapper).inflate(R.layout.dialog_length, null, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.length_dialog_radio);
        // The listener is attached before a button is checked below, so the initial setChecked
        // also triggers onCheckedChanged and saves the same unit again.
        radioGroup.setOnCheckedChangeListener(this);
        radioCm = (CompoundButton) view.findViewById(R.id.length_dialog_mode_cm);
        radioM = (CompoundButton) view.findViewById(R.id.length_dialog_mode_m);
        editText = (EditText) view.findViewById(R.id.length_dialog_value);
        double prevValue = getPrevValue();
        // CENTIMETERS is passed as the default for the case where no unit has been saved.
        LengthInputMode lengthInputMode = SharedPreferenceHelper.getLengthPickerMode(getActivity(), LengthInputMode.CENTIMETERS);
        switch (lengthInputMode) {
            case CENTIMETERS:
                radioCm.setChecked(true);
                break;
            case METERS:
                radioM.setChecked(true);
                // The argument is always in centimetres. It is converted only for display when the
                // saved unit is metres.
                prevValue = FishMeasureHelper.getLengthInMeters(prevValue);
                break;
        }

        // Zero counts as no value. For example, a previous 45.5 cm shows "45.5" in centimetre
        // mode, while 0 leaves the field blank.
        if (prevValue != 0) {
            editText.setText(String.valueOf(prevValue));
        }

        return new AlertDialog.Builder(wrapper)
                .setTitle(getString(R.string.length_dialog_title))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, this)
                .setView(view)
                .create();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard open when the dialog appears. This is done here because
        // getDialog() only exists after onCreateDialog has run.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Only the positive button has this listener, so the else branch in practice means OK was
        // pressed with an empty field.
        if (which == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(editText.getText())) {
            Double length;
            try {
                length = Double.parseDouble(editText.getText().toString());
            } catch (NumberFormatException e) {
                // Text that is not a number reports RESULT_CANCELED, like an empty field.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                return;
            }
            // The unit comes from the radio group at click time, not from preferences, so the
            // result follows what is checked on screen.
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.length_dialog_mode_cm:
                    break;
                case R.id.length_dialog_mode_m:
                    // Metres input is turned back into centimetres, so the caller always receives
                    // the same unit it passed to newInstance.
                    length = FishMeasureHelper.convertMToCm(length);
                    break;
            }

            Intent data = new Intent();
            data.putExtra(LENGTH_RESULT, length);
            // The result is delivered by calling the target fragment directly, using the request
            // code set with setTargetFragment.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * The unit is saved on every change, even if the dialog is later cancelled.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.length_dialog_mode_cm:
                SharedPreferenceHelper.saveLengthPickerMode(getActivity(), LengthInputMode.CENTIMETERS);
                break;
            case R.id.length_dialog_mode_m:
                SharedPreferenceHelper.saveLengthPickerMode(getActivity(), LengthInputMode.METERS);
                break;
        }
    }
}
