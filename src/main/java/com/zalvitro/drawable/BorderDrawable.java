/*
 * Wraps another drawable and frames it with a solid band of colour, border pixels wide. The
 * intrinsic size and the inner bounds both allow for the band on each side. Alpha and the colour
 * filter are passed to the wrapped drawable only.
 */
package com.zalvitro.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with the border colour and draws the wrapped drawable inset by the border
 * width on every side.
 */
public class BorderDrawable extends Drawable {

    private final Drawable drawable;
    private final int border;
    private final int color;

    public BorderDrawable(Drawable drawable, int border, int color) {
        this.drawable = drawable;
        this.border = border;
        this.color = color;
    }

    @Override
    public int getIntrinsicWidth() {
        // An inner drawable 100 px wide with a border of 4 reports 108.
        return drawable.getIntrinsicWidth() + 2 * border;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight() + 2 * border;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Insets the inner drawable by border on each edge; bounds 0,0,108,108 with a border of 4
        // give 4,4,104,104.
        drawable.setBounds(bounds.left + border, bounds.top + border,
                bounds.right - border, bounds.bottom - border);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // drawColor fills the whole clip, so the clip keeps it to these bounds. restore removes
        // the clip again before the inner drawable draws over the middle.
        canvas.clipRect(getBounds());
        canvas.drawColor(color);
        canvas.restore();
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
