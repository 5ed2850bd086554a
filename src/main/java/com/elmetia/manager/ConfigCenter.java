/*
 * A singleton registry of store-settings listeners. Each listener receives the posted
 * CallbackEvent's data cast to StoreConfigResult. A listener that refuses keeps the whole event
 * for getEvent.
 */
package com.elmetia.manager;

import com.elmetia.response.parse.StoreConfigResult;

/**
 * Tells the user's own profile about the store settings the server sent (an event whose data is
 * the StoreConfigResult).
 */
public class ConfigCenter extends ListenerRegistry {
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    public interface Listener {
        boolean onFeedResponse(StoreConfigResult result);
    }

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    /** The settings the listener has not taken yet, or null. */
    public CallbackEvent getEvent(Object listener) {
        return (CallbackEvent) collect(listener);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        // A change that is not a CallbackEvent, or whose data is not a StoreConfigResult, throws
        // ClassCastException here.
        return ((Listener) listener).onFeedResponse((StoreConfigResult) ((CallbackEvent) change).data);
    }
}
