/*
 * A singleton registry whose requests carry no data. addListener takes any object, but deliver
 * casts it to Listener, so only objects that implement it may be registered.
 */
package com.elmetia.event;

import com.elmetia.manager.ListenerRegistry;

/**
 * Asks the pages that show the community's content to load it again. A page that is not shown
 * collects the request when it shows again.
 */
public class RefreshManager extends ListenerRegistry {
    private static final RefreshManager INSTANCE = new RefreshManager();

    /** Page.onRefresh, which pages already have, answers the request. */
    public interface Listener {
        void onRefresh();
    }

    public static RefreshManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Object listener) {
        register(listener);
    }

    /** Non-null while a request waits for the listener; collecting it clears it. */
    public Object getPendingEvent(Object listener) {
        return collect(listener);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        ((Listener) listener).onRefresh();
        // A request always counts as taken, since onRefresh has no way to refuse it.
        return true;
    }
}
