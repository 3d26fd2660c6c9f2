/*
 * Shows images in ImageViews asynchronously, or returns them blocking, and every request goes
 * through one Volley queue created on first use. fullUrl joins paths that start with "/" to
 * IMAGE_HOST, and the full URL is both the cache key and the tag that ties a view to its latest
 * request. A bitmap already in the LRU cache is shown at once; otherwise it is fetched and shown
 * on arrival if the view's tag still matches.
 */
package com.evvaro.trueshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

/**
 * Loads server images through Volley. Paths starting with "/" (such as /static/...) are fetched
 * from the image host; absolute URLs are fetched as they are.
 */
public class ImageLoader {
    private static final String IMAGE_HOST = "http://www.shop-api.example";
    /**
     * The 8 MB limit is counted in bitmap bytes: a 500x500 ARGB_8888 image takes 1,000,000, so
     * about eight of them fit before the least recently used is dropped.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static RequestQueue queue;

    /**
     * Built from the application context, so the queue does not keep an Activity alive;
     * synchronized so two threads cannot create two queues.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    private static String fullUrl(String url) {
        // Only a leading slash counts as relative; anything else goes to Volley unchanged.
        return url.startsWith("/") ? IMAGE_HOST + url : url;
    }

    public static void display(Context context, String url, ImageView imageView) {
        display(context, url, imageView, true);
    }

    /**
     * useCache keeps the loaded bitmap in memory for the next display of the same url.
     */
    public static void display(Context context, String url, final ImageView imageView, final boolean useCache) {
        if (url == null || imageView == null) {
            return;
        }
        final String fullUrl = fullUrl(url);
        // Tagged before the cache check, so a request still running for this view's previous URL
        // cannot overwrite this image.
        imageView.setTag(fullUrl);
        Bitmap cached = cache.get(fullUrl);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // A recycled view may have been given another url meanwhile; the tag tells.
        queue(context).add(new ImageRequest(fullUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (useCache) {
                    // Cached even when the view has moved on to another URL, so the next display
                    // of this one is immediate.
                    cache.put(fullUrl, bitmap);
                }
                if (fullUrl.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    /**
     * Blocks until the image is loaded, so call it off the main thread. Null when loading fails.
     */
    public static Bitmap loadBitmap(Context context, String url, int width, int height) {
        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        // The future serves as both the success and the error listener.
        queue(context).add(new ImageRequest(fullUrl(url), future, width, height,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, future));
        try {
            // Waits with no timeout; an error or interruption returns null. Bitmaps loaded this
            // way do not go into the cache.
            return future.get();
        } catch (Exception e) {
            return null;
        }
    }
}
