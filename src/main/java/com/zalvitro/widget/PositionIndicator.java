/*
 * Draws a row of max square markers: the one at position uses the selected drawable and the rest
 * use the empty one, with size and spacing taken from XML attributes. onMeasure fixes the marker
 * size from the measured height. onDraw steps across by size plus gap and can center the row.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.zalvitro.R;

public class PositionIndicator extends View {

    private int max = 5;
    private int position = 0;
    private int itemSize;
    private int gapItemSize;
    private boolean centered;
    private Drawable selected;
    private Drawable empty;
    private Rect itemRect;

    public PositionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PositionIndicator,
            0, 0);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int defSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        int defGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);

        try {
            // Attributes are read by raw index into the PositionIndicator styleable: 2 is item
            // size, 0 is gap, 1 is centered, and 3 and 4 are the two drawables. Size and gap
            // default to 10 and 2 dp.
            itemSize = typedArray.getDimensionPixelSize(2, defSize);
            gapItemSize = typedArray.getDimensionPixelSize(0, defGap);
            centered = typedArray.getBoolean(1, false);

            selected = typedArray.getDrawable(3);
            empty = typedArray.getDrawable(4);
        } finally {
            typedArray.recycle();
        }

        // Missing drawables fall back to plain white for empty markers and red for the selected
        // one.
        if (empty == null) {
            empty = new ColorDrawable(Color.WHITE);
        }

        if (selected == null) {
            selected = new ColorDrawable(Color.RED);
        }

        empty.setBounds(0, 0, itemSize, itemSize);
        selected.setBounds(0, 0, itemSize, itemSize);

        itemRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width is the items plus the gaps between them plus padding: 5 items of 10 px
        // with 2 px gaps and no padding need 58 px.
        int gaps = max > 0 ? gapItemSize * (max - 1) : 0;
        int minw = itemSize * max + gaps + getPaddingLeft() + getPaddingRight();
        int w = resolveSize(minw, widthMeasureSpec);

        int minh = itemSize + getPaddingBottom() + getPaddingTop();
        int h = resolveSize(minh, heightMeasureSpec);

        setMeasuredDimension(w, h);

        // Marker size follows the height actually granted, so a taller view gets larger markers,
        // and later measure passes start from this size.
        itemSize = h - getPaddingBottom() - getPaddingTop();
        empty.setBounds(0, 0, itemSize, itemSize);
        selected.setBounds(0, 0, itemSize, itemSize);

        itemRect.set(0, getPaddingTop(), itemSize, itemSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        if (centered) {
            int w = itemSize * max + gapItemSize * (max - 1) + getPaddingRight() + getPaddingLeft();
            // Width w includes padding; in a 100 px wide view, a 58 px row gives dx = 21.
            int dx = (getWidth() - w) / 2;

            canvas.translate(dx, 0);
        }

        for (int i = 0; i < max; i++) {
            if (position == i) {
                selected.draw(canvas);
            } else {
                empty.draw(canvas);
            }

            // The step between items is item + gap. For example, 10 + 2 = 12
            // pixels.
            canvas.translate(itemSize + gapItemSize, 0);
        }

        canvas.restoreToCount(count);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getCurrentPosition() {
        return position;
    }

    /**
     * Any int is accepted; a value outside 0 to max - 1 matches no marker, so all markers are
     * drawn empty.
     */
    public void setCurrentPosition(int position) {
        this.position = position;
        invalidate();
    }
}
