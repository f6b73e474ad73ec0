package com.zalvitro.fragment.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class ZalvitroDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{

    public static final String DATE_YEAR = "year_result";
    public static final String DATE_MONTH = "month_result";
    public static final String DATE_DAY_OF_MONTH = "day_result";

    private Intent data;

    public static ZalvitroDatePickerDialog newInstance(Date date) {

        Bundle args = new Bundle();
        args.putLong("date", date.getTime());

        ZalvitroDatePickerDialog fr = new ZalvitroDatePickerDialog();
        fr.setArguments(args);
        return fr;
    }

    private Date getDate(){
        return new Date(getArguments().getLong("date"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Date date = getDate();
        // Use the date passed in the arguments as the initial date in the picker
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        data = new Intent();
        data.putExtra(DATE_YEAR, year);
        data.putExtra(DATE_MONTH, monthOfYear);
        data.putExtra(DATE_DAY_OF_MONTH, dayOfMonth);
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
            ** The result is delivered on dismiss, and only if a date has been set
            ** and the dialog was not cancelled.
             */
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }
}
