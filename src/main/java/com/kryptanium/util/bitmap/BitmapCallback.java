/*
 * Two callbacks, one per outcome: onLoaded carries the bitmap, and onFailed carries nothing.
 */
package com.kryptanium.util.bitmap;

import android.graphics.Bitmap;

/**
 * The result of loading an image, delivered on the main thread.
 */
public interface BitmapCallback {
    void onFailed();

    void onLoaded(Bitmap bitmap);
}
