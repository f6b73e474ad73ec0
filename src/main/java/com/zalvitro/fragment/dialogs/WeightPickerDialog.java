/*
 * Dialog for entering a weight in grams or kilograms that reports grams to its target fragment
 * through onActivityResult, under the extra WEIGHT_RESULT. The previous value arrives in grams
 * through the arguments. It is converted for display when kilogram mode is restored from
 * SharedPreferenceHelper, which defaults to grams. A target fragment must be set before showing,
 * since OK calls getTargetFragment unconditionally.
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

public class WeightPickerDialog extends DialogFragment implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public enum WeightInputMode {
        GRAMS,
        KILOGRAMS
    }

    public static final String WEIGHT_RESULT = "weight_result";

    private EditText editText;

    private RadioGroup radioGroup;

    private CompoundButton radioG;

    private CompoundButton radioKg;

    public static WeightPickerDialog newInstance(double prevValue) {
        Bundle args = new Bundle();

        // NaN or infinite values are not stored, so getPrevValue falls back to Bundle's default of
        // 0.0 and the field starts empty.
        if (!Double.isInfinite(prevValue) && !Double.isNaN(prevValue)) {
            args.putDouble("prevValue", prevValue);
        }

        WeightPickerDialog fr = new WeightPickerDialog();
        fr.setArguments(args);

        return fr;
    }

    private double getPrevValue() {
        return getArguments().getDouble("prevValue");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating through a Holo Light wrapper gives the view and the dialog that theme
        // regardless of the activity's theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        View view = LayoutInflater.from(wrapper).inflate(R.layout.dialog_weight, null, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.weight_dialog_radio);
        // The listener is attached before the restored radio is checked, so restoring fires
        // onCheckedChanged and saves the same mode again.
        radioGroup.setOnCheckedChangeListener(this);

        radioG = (CompoundButton) view.findViewById(R.id.weight_dialog_mode_g);
        radioKg = (CompoundButton) view.findViewById(R.id.weight_dialog_mode_kg);
        editText = (EditText) view.findViewById(R.id.weight_dialog_value);

        double prevValue = getPrevValue();
        WeightInputMode weightInputMode = SharedPreferenceHelper.getWeightPickerMode(getActivity(), WeightInputMode.GRAMS);
        switch (weightInputMode) {
        case GRAMS:
            radioG.setChecked(true);
            break;
        case KILOGRAMS:
            radioKg.setChecked(true);
            prevValue = FishMeasureHelper.getWeightInKg(prevValue);
            break;
        }

        // Zero means no previous value and leaves the field blank; otherwise String.valueOf shows
        // 1500 as "1500.0".
        if (prevValue != 0) {
            editText.setText(String.valueOf(prevValue));
        }

        return new AlertDialog.Builder(wrapper).setTitle(getString(R.string.weight_dialog_title))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, this).setView(view)
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard open as soon as the dialog window shows.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK is wired to this listener, so Cancel delivers no result at all. OK with an empty
        // field delivers RESULT_CANCELED through the else branch.
        if (which == Dialog.BUTTON_POSITIVE && !TextUtils.isEmpty(editText.getText())) {
            Double weight;
            try {
                weight = Double.parseDouble(editText.getText().toString());
            } catch (NumberFormatException e) {
                // Text such as "1,5" fails to parse and is reported as a cancel with null data.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                return;
            }

            // the result is always delivered in grams
            switch (radioGroup.getCheckedRadioButtonId()) {
            // Grams need no case: a value typed in grams goes out unchanged.
            case R.id.weight_dialog_mode_kg:
                weight = FishMeasureHelper.convertKgToGrams(weight);
                break;
            }

            Intent data = new Intent();
            data.putExtra(WEIGHT_RESULT, weight);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The mode is saved on every change, even if the dialog is then cancelled.
        switch (checkedId) {
        case R.id.weight_dialog_mode_g:
            SharedPreferenceHelper.saveWeightPickerMode(getActivity(), WeightInputMode.GRAMS);
            break;
        case R.id.weight_dialog_mode_kg:
            SharedPreferenceHelper.saveWeightPickerMode(getActivity(), WeightInputMode.KILOGRAMS);
            break;
        }
    }


}
