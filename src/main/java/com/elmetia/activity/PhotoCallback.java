/*
 * Receiver contract for a picked picture; bitmap may be null while path is set if reading the
 * image failed.
 */
package com.elmetia.activity;

import android.graphics.Bitmap;

/**
 * Gets the picture GetPhotoActivity was given: the bitmap and its path, or null when the choice
 * was cancelled.
 */
public interface PhotoCallback {
    void onPhotoSelected(Bitmap bitmap, String path);
}
