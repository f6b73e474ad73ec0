/*
 * Button that takes its font and text shadow from attributes when inflated from XML; created in
 * code, it keeps the defaults.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ZalvitroButton extends Button {

    public ZalvitroButton(Context context) {
        super(context);
    }

    public ZalvitroButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ZalvitroTextView.applyTypeface(this, attrs);
    }

}
