/*
 * A singleton registry for store-setting changes. deliver casts the change to CallbackEvent and
 * its data to StoreConfigResult, so whoever posts must use those types. getPendingEvent returns a
 * change the listener did not take, cast back to CallbackEvent.
 */
package com.elmetia.event;

import com.elmetia.manager.CallbackEvent;
import com.elmetia.manager.ListenerRegistry;
import com.elmetia.response.parse.StoreConfigResult;

/**
 * Tells the pages with a more-games entry that the store settings changed (the event's data is the
 * StoreConfigResult). A page that does not take a change collects it when it shows again.
 */
public class StoreConfigManager extends ListenerRegistry {
    private static final StoreConfigManager INSTANCE = new StoreConfigManager();

    public interface Listener {
        boolean onStoreConfig(StoreConfigResult result);
    }

    public static StoreConfigManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        register(listener);
    }

    public CallbackEvent getPendingEvent(Listener listener) {
        return (CallbackEvent) collect(listener);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        return ((Listener) listener).onStoreConfig((StoreConfigResult) ((CallbackEvent) change).data);
    }
}
