/*
 * Shows a two-row list: a red report entry and a white cancel entry. Choosing report sends
 * REQUEST_REPORT_PHOTO with RESULT_OK to the target fragment. onCreateDialog builds a
 * PickerAdapter from the enum values and gives it to the AlertDialog. onClick maps the clicked
 * position back to the enum through that same adapter, so the row order and the handling must
 * match.
 */
package com.zalvitro.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvitro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = ReportDialog.class.getSimpleName();
    private PickerAdapter adapter;
    /**
     * Passed as the requestCode to onActivityResult in place of getTargetRequestCode, so the
     * target must check for this value.
     */
    public static final int REQUEST_REPORT_PHOTO = 1003;

    /**
     * Each entry holds a string resource for its title and an ARGB text colour. A colour of 0
     * makes getView use the row's default colour.
     */
    private enum ReportPicker {
        REPORT(R.string.tournament_report_text, 0xffff0000),
        CANCEL(android.R.string.cancel, 0xffffffff);

        int title;
        int textColor;

        ReportPicker(int title, int textColor) {
            this.title = title;
            this.textColor = textColor;
        }
    }

    public static ReportDialog newInstance(String imageViewUrl) {
        Bundle args = new Bundle();
        args.putString("imageViewUrl", imageViewUrl);
        ReportDialog dialog = new ReportDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private String getImageViewUrl() {
        return getArguments().getString("imageViewUrl");
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // values() returns the entries in declaration order, so REPORT is at position 0 and CANCEL
        // at position 1. onClick resolves positions by these indexes.
        List<ReportPicker> items = new ArrayList<>(Arrays.asList(ReportDialog.ReportPicker.values()));
        adapter = new PickerAdapter(getActivity(), items);
        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, this)
                .setTitle(R.string.tournament_report_button)
                .create();
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row's position in the adapter.
        ReportDialog.ReportPicker item = adapter.getItem(which);
        switch (item) {
            case REPORT:
                getTargetFragment().onActivityResult(REQUEST_REPORT_PHOTO, Activity.RESULT_OK, null);
                break;
            case CANCEL:
                // Cancelling closes the dialog without sending anything to the target fragment.
                dialog.cancel();
                break;
        }
    }

    /**
     * Draws each entry as a centred single-line row with its own title and colour.
     */
    public static class PickerAdapter extends ArrayAdapter<ReportPicker> {
        /**
         * Default text colour of a freshly inflated row, used for entries whose colour is 0.
         */
        private int textColor;
        public PickerAdapter(Context context, List<ReportPicker> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                // Read only when a new row is inflated, before setTextColor runs, so it holds the
                // layout's default colour and not a colour set by an earlier entry.
                textColor = ((TextView) convertView).getPaint().getColor();
            }
            ReportPicker item = getItem(position);
            TextView textView = ((TextView) convertView);
            textView.setText(item.title);
            textView.setGravity(Gravity.CENTER);
            // Both entries defined here have non-zero colours, so the captured default is used
            // only for an entry whose colour is 0.
            textView.setTextColor(item.textColor == 0 ? textColor : item.textColor);
            return textView;
        }
    }
}
