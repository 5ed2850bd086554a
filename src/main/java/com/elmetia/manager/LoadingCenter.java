/*
 * A singleton registry whose delivery ignores the posted value and asks each listener isLoading. A
 * listener answering false keeps the posted value, which getEvent returns once and then clears.
 */
package com.elmetia.manager;

/**
 * Asks the user's own profile whether it is loading when a load of the user's data starts.
 */
public class LoadingCenter extends ListenerRegistry {
    private static final LoadingCenter INSTANCE = new LoadingCenter();

    public interface Listener {
        boolean isLoading();
    }

    public static LoadingCenter getInstance() {
        return INSTANCE;
    }

    /** Non-null when a load started since the listener last asked. */
    public Object getEvent(Object listener) {
        return collect(listener);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        return ((Listener) listener).isLoading();
    }
}
