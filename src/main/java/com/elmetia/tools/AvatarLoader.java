/*
 * load checks ImageCache first and answers at once only on the main thread. Otherwise a pool of
 * three daemon threads reads the cache again, fetches over HTTP when needed, stores the bitmap and
 * posts the result to the main looper. fetch returns null on every failure it handles, and load
 * turns null into onFailed.
 */
package com.elmetia.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.elmetia.manager.ImageCache;
import com.kryptanium.util.bitmap.BitmapCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images by URL: from ImageCache's memory when there, otherwise over HTTP on a background
 * thread, keeping the result in ImageCache. The callback runs on the main thread.
 */
public class AvatarLoader {
    /**
     * Three threads cap how many loads run at once, and daemon threads do not keep the process
     * alive.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AvatarLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void load(final String url, final BitmapCallback callback) {
        Bitmap cached = ImageCache.get(url);
        // A hit off the main thread still goes through the pool, so the callback always runs on
        // the main thread.
        if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
            callback.onLoaded(cached);
            return;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // The cache is read again on the worker because another load may have stored the
                // image meanwhile.
                Bitmap found = ImageCache.get(url);
                final Bitmap bitmap = found != null ? found : fetch(url);
                // Only freshly fetched bitmaps are stored; a cache hit is not put back.
                if (found == null && bitmap != null) {
                    ImageCache.put(url, bitmap);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callback.onLoaded(bitmap);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }

    /** The decoded image at the URL, or null for an empty URL, an HTTP error or undecodable data. */
    private static Bitmap fetch(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect waits up to 10 s and each read up to 15 s. A timeout is an IOException
            // and so gives null, as a malformed URL does.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    // decodeStream gives null for data it cannot decode, which load reports as
                    // onFailed.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                // disconnect runs on every path, including the early return for a status other
                // than 200.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
