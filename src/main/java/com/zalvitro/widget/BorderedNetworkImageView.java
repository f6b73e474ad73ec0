/*
 * Shows network-loaded images with a border: each non-null bitmap is wrapped in a BitmapDrawable
 * and then in a BorderDrawable whose width and color come from resources.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.drawable.BorderDrawable;

public class BorderedNetworkImageView extends NetworkImageView {

    public BorderedNetworkImageView(Context context) {
        super(context);
    }

    public BorderedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            setImageDrawable(new BorderDrawable(new BitmapDrawable(getResources(), bm),
                getResources().getDimensionPixelSize(R.dimen.image_border),
                getResources().getColor(R.color.image_border)));
        } else {
            // A null bitmap skips the border wrapper and goes to the base class unchanged, which
            // clears the image.
            super.setImageBitmap(null);
        }
    }
}
