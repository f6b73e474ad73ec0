/*
 * Rounds the corners of network-loaded bitmaps with a RoundedDrawable when rounding is enabled.
 * Otherwise, and for a null bitmap, the bitmap goes to the base class unchanged.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.drawable.RoundedDrawable;

public class RoundedNetworkImageView extends NetworkImageView {

    private boolean roundBitmaps;
    private float roundBitmapsRadius;

    public RoundedNetworkImageView(Context context) {
        super(context);
    }

    /**
     * When inflated from XML, rounding defaults to on, with a radius from resources. The code-only
     * constructor leaves rounding off, because the field starts false.
     */
    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        float roundDef = getContext().getResources().getDimension(R.dimen.image_round_radius);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundedImageView, 0, 0);

        try {
            roundBitmaps = typedArray.getBoolean(0, true);
            roundBitmapsRadius = typedArray.getDimension(1, roundDef);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (roundBitmaps && bm != null) {
            setImageDrawable(new RoundedDrawable(bm, roundBitmapsRadius));
        } else {
            super.setImageBitmap(bm);
        }
    }

    /**
     * Affects only bitmaps set afterwards; the image already shown is not redrawn.
     */
    public void setRoundBitmaps(boolean roundBitmaps) {
        this.roundBitmaps = roundBitmaps;
    }

    public boolean isRoundBitmaps() {
        return roundBitmaps;
    }
}
