/*
 * Callback contract for Message-based work run on the main thread.
 */
package com.elmetia.cache;

import android.os.Message;

/**
 * Work that TaskManager runs on the main thread.
 */
public interface MessageCallback {
    void onMessage(Message message);
}
