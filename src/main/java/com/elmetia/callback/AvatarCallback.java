/*
 * No-argument notice sent once the avatar tab shows the avatar.
 */
package com.elmetia.callback;

/**
 * Told when the avatar tab has shown the user's avatar.
 */
public interface AvatarCallback {
    void onAvatarReady();
}
