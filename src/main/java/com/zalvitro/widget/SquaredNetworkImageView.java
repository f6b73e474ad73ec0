/*
 * Makes a Volley NetworkImageView square by reusing its measured width as its height. It can also
 * wrap each bitmap it is given in a BorderDrawable. Both setters only store values that the next
 * setImageBitmap call reads, so they must be called before the image arrives to change how it
 * looks.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.drawable.BorderDrawable;

/**
 * A NetworkImageView as tall as it is wide. With borders on, loaded bitmaps get a border of
 * R.dimen.image_border in the set colour.
 */
public class SquaredNetworkImageView extends NetworkImageView {

    /**
     * Read only in setImageBitmap, so changing it leaves an image already shown as it was.
     */
    private boolean addBorders;
    private int borderColor;

    public SquaredNetworkImageView(Context context) {
        super(context);
    }

    public SquaredNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width: a view measured 300 px wide becomes 300 x 300, whatever height the
        // parent offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap takes the plain path, so clearing the image never builds a BorderDrawable
        // around nothing.
        if (addBorders && bm != null) {
            // The border width is the dimension resolved to whole pixels for the current density,
            // drawn in whatever colour was last set.
            setImageDrawable(new BorderDrawable(new BitmapDrawable(getResources(), bm),
                getResources().getDimensionPixelSize(R.dimen.image_border), borderColor));
        } else {
            super.setImageBitmap(bm);
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setAddBorders(boolean addBorders) {
        this.addBorders = addBorders;
    }
}
