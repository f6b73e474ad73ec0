/*
 * Loads typefaces from the app's fonts assets and applies them to text views. applyTypeface reads
 * a font name, shadow and text style from attributes. getAssetTypeFace then turns the name and
 * style into a file name and loads that file. Results are cached in a shared static map, so views
 * reuse one Typeface.
 */
package com.zalvitro.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.zalvitro.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

public class ZalvitroTextView extends TextView {

    private static final String TAG = ZalvitroTextView.class.getSimpleName();
    private static final String DEFAULT_FONT_NAME = "BlueHighway";

    /**
     * Keyed by file name. Weak references let unused typefaces be collected, after which the next
     * request loads them again.
     */
    private static HashMap<String, WeakReference<Typeface>> fonts = new HashMap<String, WeakReference<Typeface>>();
    /**
     * Listing of the fonts asset folder, read on first use and kept for all later calls.
     */
    private static String[] availableFonts;

    /**
     * Attempts to apply the specified typeface to the text view.
     *
     * @param textView The textview to apply the typeface.
     * @param attrs The attributes for the textview.
     * @return True if the typeface was applied.
     */
    public static boolean applyTypeface(TextView textView, AttributeSet attrs) {
        return applyTypeface(textView, attrs, DEFAULT_FONT_NAME);
    }

    /**
     * Attempts to apply the specified typeface to the text view.
     *
     * @param textView The textview to apply the typeface.
     * @param attrs The attributes for the textview.
     * @param defFontName Default font name.
     * @return True if the typeface was applied.
     */
    public static boolean applyTypeface(TextView textView, AttributeSet attrs, String defFontName) {
        // In the layout editor all of this is skipped and the method returns false.
        if (!textView.isInEditMode()) {
            Context context = textView.getContext();
            String fontName;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Font, 0, 0);
            int shadowSize, shadowColor;

            try {
                fontName = typedArray.getString(0);
                // The Font styleable is read by raw index: 0 is the name, 1 the shadow size and 2
                // the shadow color. A size of -1 means no shadow was given.
                shadowSize = typedArray.getDimensionPixelSize(1, -1);
                shadowColor = typedArray.getColor(2, Color.WHITE);
            } finally {
                typedArray.recycle();
            }

            if (fontName == null) {
                fontName = defFontName;
            }

            // Apply the custom shadow
            if (shadowSize != -1) {
                // Shadow with radius 1, offset straight down by shadowSize pixels.
                textView.setShadowLayer(1.0f, 0, shadowSize, shadowColor);
            }

            int style;

            typedArray = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.textStyle
            }, 0, 0);

            try {
                // textStyle values line up with the Typeface constants switched on in
                // getAssetTypeFace.
                style = typedArray.getInt(0, Typeface.NORMAL);
            } finally {
                typedArray.recycle();
            }

            Typeface tf = getAssetTypeFace(textView.getContext().getAssets(), fontName, style);
            if (tf != null) {
                textView.setTypeface(tf);
                // True only when a typeface was set; the shadow may already be applied even when
                // false is returned.
                return true;
            } else {
                Log.w(TAG, "Font not found. Default will be used.");
            }
        }
        return false;
    }

    public static Typeface getAssetTypeFace(AssetManager assetManager) {
        return getAssetTypeFace(assetManager, DEFAULT_FONT_NAME, Typeface.NORMAL);
    }

    public static Typeface getAssetTypeFace(AssetManager assetManager, String fontName, int style) {
        Typeface tf = null;

        // A base name such as Body with BOLD becomes BodyBold.ttf, loaded from fonts/BodyBold.ttf.
        // Any other style value adds no suffix.
        switch (style) {
            case Typeface.BOLD:
                fontName += "Bold";
                break;
            case Typeface.ITALIC:
                fontName += "Italic";
                break;
            case Typeface.BOLD_ITALIC:
                fontName += "BoldItalic";
                break;
        }

        fontName += ".ttf";

        WeakReference<Typeface> tfRef = fonts.get(fontName);

        if (tfRef != null) {
            tf = tfRef.get();
        }

        if (tf == null) {
            try {

                if (availableFonts == null) {
                    // If listing throws, the field stays null and the next call tries again.
                    availableFonts = assetManager.list("fonts");
                }

                // Only names in the listing are loaded, so a missing font yields null instead of a
                // load attempt.
                if (Arrays.asList(availableFonts).contains(fontName)) {
                    tf = Typeface.createFromAsset(assetManager, "fonts/" + fontName);
                    fonts.put(fontName, new WeakReference<>(tf));
                }
            } catch (IOException e) {
                Log.e(TAG, "Can't retrieve list of fonts.");
            }
        }

        return tf;
    }

    public ZalvitroTextView(Context context) {
        super(context);
    }

    public ZalvitroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(this, attrs);
    }
}
