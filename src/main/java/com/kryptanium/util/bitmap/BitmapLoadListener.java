package com.kryptanium.util.bitmap;

/**
 * {@link BitmapCallback} under the name the tab and profile code use for it.
 */
public interface BitmapLoadListener extends BitmapCallback {
}
