/*
 * CheckedTextView that applies the attribute-driven font when inflated from XML and always reports
 * the checkable drawable state.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class ZalvitroCheckedTextView extends CheckedTextView {

    private static final int[] CHECKABLE_STATE_SET = {
        android.R.attr.state_checkable
    };

    public ZalvitroCheckedTextView(Context context) {
        super(context);
    }

    public ZalvitroCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ZalvitroTextView.applyTypeface(this, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot makes room for state_checkable, so state lists can style the view as
        // checkable even when it is unchecked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, CHECKABLE_STATE_SET);
        return drawableState;
    }
}
