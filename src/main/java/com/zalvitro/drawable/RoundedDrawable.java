package com.zalvitro.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A {@link Drawable} subclass that renders a {@link Bitmap} in a rounded rectangle.  Specify the bitmap and the corner
 * radius at construction, and set this drawable as the background of a
 * {@link android.view.View View}, as the content of an {@link android.widget.ImageView ImageView}, as the icon of a
 * {@link android.view.MenuItem MenuItem}, or any other places a Drawable can be used.
 */
public class RoundedDrawable extends Drawable
{
    /**
     * Radius in bounds pixels. cornerRadiusX and cornerRadiusY hold it in bitmap pixels, because
     * drawing happens on a scaled canvas.
     */
    private final float cornerRadius;

    private final RectF bitmapRect = new RectF();

    private final Paint paint;

    private float xScale;

    private float yScale;

    private float cornerRadiusX;

    private float cornerRadiusY;


    //
    // Lifecycle
    //


    public RoundedDrawable(final Bitmap bitmap, final float cornerRadius)
    {
        this.cornerRadius = cornerRadius;

        // Set the bounds of the Bitmap.
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Create a shader for rendering a Bitmap.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // Create the Paint for rendering bitmaps.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);

        // Bounds are still empty here, so both scales start at 0 and the radii hold divide-by-zero
        // values until onBoundsChange recomputes them.
        updateScale();
    }


    //
    // Drawable methods
    //


    @Override
    public int getIntrinsicWidth()
    {
        return (int)bitmapRect.width();
    }

    @Override
    public int getIntrinsicHeight()
    {
        return (int)bitmapRect.height();
    }

    @Override
    protected void onBoundsChange(final Rect bounds)
    {
        super.onBoundsChange(bounds);

        updateScale();
    }

    @Override
    public void draw(Canvas canvas)
    {
        // save/restore keeps the scale from leaking into whatever else draws on this canvas.
        canvas.save();

        // Move the origin to the top-left corner of the bounds.
        canvas.translate(getBounds().left, getBounds().top);

        // Scale the canvas.
        canvas.scale(xScale, yScale);

        // Example: a 200x100 bitmap in 100x100 bounds gives xScale 0.5 and yScale 1. A radius of
        // 10 becomes 20 by 10 in bitmap space, which the scale turns back into 10 on screen.
        canvas.drawRoundRect(bitmapRect, cornerRadiusX, cornerRadiusY, paint);

        canvas.restore();
    }

    @Override
    public int getOpacity()
    {
        // Rounded corners leave transparent pixels, so the drawable never reports opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(final int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }


    //
    // Methods
    //


    /** Updates scaling factors. */
    private void updateScale()
    {
        // Calculate the scaling for drawing rounded corners.
        xScale = getBounds().width() / bitmapRect.width();
        yScale = getBounds().height() / bitmapRect.height();

        // Calculate the corner radius for drawing rounded corners.
        cornerRadiusX = cornerRadius / xScale;
        cornerRadiusY = cornerRadius / yScale;
    }
}
