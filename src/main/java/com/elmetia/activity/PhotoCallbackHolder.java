/*
 * Static slot for one pending photo callback; setting it again before a pick ends replaces the
 * earlier callback.
 */
package com.elmetia.activity;

/**
 * Hands GetPhotoActivity the callback for its picture, which an Intent can't carry. The activity
 * takes it (and clears it) when the picture arrives.
 */
public class PhotoCallbackHolder {
    public static PhotoCallback callback;
}
