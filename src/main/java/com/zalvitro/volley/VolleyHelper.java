package com.zalvitro.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader for the whole app, built on first use from the
 * application context, so cancelAll on a tag reaches requests from every screen.
 */
public class VolleyHelper {

    /**
     * Bitmaps kept in memory: an eighth of the heap, counted in kilobytes.
     */
    private static final int IMAGE_CACHE_KB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    private static RequestQueue queue;
    private static ImageLoader imageLoader;

    private VolleyHelper() {}

    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            // Image responses get a long Cache-Control, so the disk cache keeps them.
            queue = Volley.newRequestQueue(context.getApplicationContext(),
                    new ImageCacheForced(new HurlStack()));
        }
        return queue;
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_KB) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
            imageLoader = new ImageLoader(getQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
