/*
 * Lazily builds one in-memory LRU and one AvatarLoader on first use. Every entry point calls init
 * first, so neither is ever null to callers.
 */
package com.elmetia.manager;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.elmetia.tools.AvatarLoader;

/**
 * The images the SDK has loaded, kept in memory by URL (an eighth of the heap at most, the least
 * recently used going first), and the shared loader that fills it.
 */
public class ImageCache {
    private static LruCache<String, Bitmap> memory;
    private static AvatarLoader loader;

    public static synchronized void init() {
        if (memory == null) {
            // The limit is counted in KB: a 256 MB heap gives 262144 / 8 = 32768 KB.
            memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    // Each bitmap counts its size in KB, with a minimum of 1, so tiny bitmaps
                    // still use up space. For example, a 100×100 bitmap at 4 bytes a pixel is
                    // 40000 bytes, which counts as 39 KB.
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };
            loader = new AvatarLoader();
        }
    }

    public static AvatarLoader getAvatarLoader() {
        init();
        return loader;
    }

    /** The cached image of the URL, or null. */
    public static Bitmap get(String url) {
        init();
        return url == null ? null : memory.get(url);
    }

    public static void put(String url, Bitmap bitmap) {
        init();
        memory.put(url, bitmap);
    }
}
