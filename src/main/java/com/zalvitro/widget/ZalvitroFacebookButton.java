/*
 * Facebook login button that, when inflated from XML, applies the same attribute-driven font and
 * shadow as the other text widgets here.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;

public class ZalvitroFacebookButton extends LoginButton {

    public ZalvitroFacebookButton(Context context) {
        super(context);
    }

    public ZalvitroFacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ZalvitroTextView.applyTypeface(this, attrs);
    }
}
