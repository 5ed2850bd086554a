package com.elmetia.cache;

/**
 * Work posted from a worker thread to run on the main thread (TaskManager.post).
 */
public abstract class MessageTask implements MessageCallback {
}
