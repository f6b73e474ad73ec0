/*
 * EditText that applies the font and text shadow from its attributes when inflated from XML; the
 * code-only constructor keeps the defaults.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ZalvitroEditTextView extends EditText {

    public ZalvitroEditTextView(Context context) {
        super(context);
    }

    public ZalvitroEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ZalvitroTextView.applyTypeface(this, attrs);
    }

}
