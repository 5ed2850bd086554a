/*
 * Loads images by URL into views while guarding against recycled views. Each load records, in a
 * shared weak map, the URL the view should now show. A late callback applies its bitmap only if
 * that URL is still the view's latest. A cached bitmap is applied at once. Otherwise the
 * placeholder shows and, unless the list is scrolling, the AvatarLoader fetches the image. Every
 * bitmap reaches a view through onBitmapLoaded, so a subclass can change it there.
 */
package com.elmetia.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.manager.ImageCache;
import com.kryptanium.util.bitmap.BitmapCallback;

import java.util.WeakHashMap;

/**
 * Puts images loaded by URL into views. A view recycled for another URL before its image arrives
 * does not get the old image. Used on the main thread.
 */
public class ImageLoader {
    /** The URL each view was last asked to show. */
    private static final WeakHashMap<View, String> wanted = new WeakHashMap<View, String>();

    private final AvatarLoader loader;
    private int placeholder;

    /**
     * @param owner the list item or view the images are for; the loader keeps no hold on it
     * @param loader where the images come from, e.g. ImageCache.getAvatarLoader()
     */
    public ImageLoader(Object owner, AvatarLoader loader) {
        this.loader = loader;
    }

    /** The drawable a view shows until its image is there. */
    public void setPlaceholder(int resId) {
        placeholder = resId;
    }

    /**
     * Shows the URL's image in the view: a cached image at once, otherwise the placeholder, and,
     * when now is true, loads it. With now false (the list is scrolling) nothing is loaded; the
     * list binds the view again once it stops.
     */
    public void load(final String url, final View view, boolean now) {
        // The URL is recorded before the cache check. This way even a cache hit replaces the URL
        // that an earlier, still-running load for this view is waiting on, and that older callback
        // then drops its bitmap.
        wanted.put(view, url);
        Bitmap cached = ImageCache.get(url);
        if (cached != null) {
            onBitmapLoaded(view, cached);
            return;
        }
        // A placeholder of 0 means none is set. Views that are not ImageViews keep whatever they
        // already showed.
        if (placeholder != 0 && view instanceof ImageView) {
            ((ImageView) view).setImageResource(placeholder);
        }
        if (!now) {
            return;
        }
        loader.load(url, new BitmapCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // Example: a row asks for A, is recycled, and then asks for B. When A arrives, the
                // map holds B for that view, so A is dropped. The weak keys mean the map does not
                // keep views alive.
                if (url.equals(wanted.get(view))) {
                    onBitmapLoaded(view, bitmap);
                }
            }
        });
    }

    /** Puts the loaded image into the view; override to change it first (e.g. round it). */
    protected void onBitmapLoaded(View view, Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    /**
     * The URL of the image at width x height pixels, as the image server takes it: the size as
     * "width" and "height" query parameters. Null or empty stays as it is.
     */
    public static String resizeUrl(String url, int width, int height) {
        if (url == null || url.length() == 0) {
            return url;
        }
        // Example: "img/a.png" with 60, 60 becomes "img/a.png?width=60&height=60". "img/a?x=1"
        // becomes "img/a?x=1&width=60&height=60", because an existing query gets '&'.
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "width=" + width + "&height=" + height;
    }
}
