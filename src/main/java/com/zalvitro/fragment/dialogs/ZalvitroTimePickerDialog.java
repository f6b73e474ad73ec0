package com.zalvitro.fragment.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class ZalvitroTimePickerDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String TIME_HOUR_OF_DAY = "hour_result";
    public static final String TIME_MINUTE = "minute_result";

    private Intent data;

    public static ZalvitroTimePickerDialog newInstance(Date time) {

        Bundle args = new Bundle();
        args.putLong("time", time.getTime());

        ZalvitroTimePickerDialog fr = new ZalvitroTimePickerDialog();
        fr.setArguments(args);
        return fr;
    }

    private Date getDate(){
        return new Date(getArguments().getLong("time"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Date time = getDate();
        // Use the time passed in the arguments as the initial values for the picker
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        boolean is24HourFormat = DateFormat.is24HourFormat(getActivity());
        return new TimePickerDialog(getActivity(), this, hour, min, is24HourFormat);
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        data = new Intent();
        data.putExtra(TIME_HOUR_OF_DAY, hourOfDay);
        data.putExtra(TIME_MINUTE, minute);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        data = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (data != null){
            /*
            ** The result is delivered on dismiss, and only if a time has been set
            ** and the dialog was not cancelled.
             */
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
