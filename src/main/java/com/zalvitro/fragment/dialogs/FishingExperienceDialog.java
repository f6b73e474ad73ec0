/*
 * Lets the user pick one of four fishing experience levels from a list dialog and reports the
 * choice to the target fragment. The dialog lists every enum value in declaration order. A tap
 * maps the row index back to its enum entry and calls the target's onActivityResult with the
 * matching request code, RESULT_OK and no data. A target fragment must be set before the dialog is
 * shown, because the click handler calls it without a null check.
 */
package com.zalvitro.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class FishingExperienceDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The levels are told apart only by the request code passed to the target fragment's
     * onActivityResult.
     */
    public static final int REQUEST_NO_EXPERIENCE = 1003;
    public static final int REQUEST_NOVICE = 1004;
    public static final int REQUEST_INTERMEDIATE = 1005;
    public static final int REQUEST_EXPERT = 1006;

    private enum ExperiencePicker {
        NO_EXPERIENCE(R.string.fishing_experience_none, Color.BLACK),
        NOVICE(R.string.fishing_experience_beginner, Color.BLACK),
        INTERMEDIATE(R.string.fishing_experience_intermediate, Color.BLACK),
        EXPERT(R.string.fishing_experience_expert, Color.BLACK);

        int title, textColor;

        ExperiencePicker(int title, int textColor) {
            this.title = title;
            this.textColor = textColor;
        }
    }

    /**
     * Draws each entry centered in the platform one-line list item, using the entry's color unless
     * that color is TRANSPARENT, which stands for the item's default theme color.
     */
    public static class PickerAdapter extends ArrayAdapter<ExperiencePicker> {

        private int textColor;

        public PickerAdapter(Context context, List<ExperiencePicker> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);

                // The default color is read from the first freshly inflated view and kept in the
                // field; recycled views reuse the stored value.
                textColor = ((TextView)convertView).getPaint().getColor();
            }

            ExperiencePicker item = getItem(position);
            TextView textView = (TextView) convertView;
            textView.setText(item.title);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setTextColor(item.textColor == Color.TRANSPARENT ? textColor : item.textColor);

            return textView;
        }
    }

    private static final String TAG = FishingExperienceDialog.class.getSimpleName();

    private PickerAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A mutable copy of all values, so the row index equals the enum ordinal: for example, row
        // 2 is INTERMEDIATE.
        List<ExperiencePicker> items = new ArrayList<ExperiencePicker>(Arrays.asList(ExperiencePicker.values()));
        adapter = new PickerAdapter(getActivity(), items);

        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, this)
                .setTitle(R.string.fishing_experience_title)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which is the tapped row position; it is resolved through the adapter, so the entry is
        // the one drawn at that row.
        ExperiencePicker item = adapter.getItem(which);

        switch (item) {

            case NO_EXPERIENCE:
                getTargetFragment().onActivityResult(REQUEST_NO_EXPERIENCE, Activity.RESULT_OK, null);
                break;

            case NOVICE:
                getTargetFragment().onActivityResult(REQUEST_NOVICE, Activity.RESULT_OK, null);
                break;

            case INTERMEDIATE:
                getTargetFragment().onActivityResult(REQUEST_INTERMEDIATE, Activity.RESULT_OK, null);
                break;

            case EXPERT:
                getTargetFragment().onActivityResult(REQUEST_EXPERT, Activity.RESULT_OK, null);
                break;
        }
    }
}
