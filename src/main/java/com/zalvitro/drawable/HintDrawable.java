package com.zalvitro.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Dims its whole bounds except a clear circle around the hinted view, centred at (centerX,
 * centerY) in bounds pixels.
 */
public class HintDrawable extends Drawable {

    /**
     * Black at about 70% opacity.
     */
    private static final int DIM_COLOR = 0xB3000000;

    private final int centerX;
    private final int centerY;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HintDrawable(int centerX, int centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        paint.setColor(DIM_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        // Even-odd fill of bounds plus circle leaves the circle out of the dimmed area.
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, Path.Direction.CW);
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
