/*
 * A singleton registry for user-data changes. post hands each observer the CallbackEvent itself.
 * An observer that returns false gets the same event back later from getEvent, and only the latest
 * refused event is kept per observer.
 */
package com.elmetia.manager;

/**
 * Tells the pages and tabs that watch the user's data (profile, avatar, post counts) that it
 * changed.
 */
public class EventCenter extends ListenerRegistry {
    private static final EventCenter INSTANCE = new EventCenter();

    public interface DataObserver {
        boolean onDataChanged(CallbackEvent event);
    }

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    /** The change the observer has not taken yet, or null. */
    public CallbackEvent getEvent(Object observer) {
        return (CallbackEvent) collect(observer);
    }

    /**
     * Made public so pages outside the package can post; the base method is protected.
     */
    public void post(CallbackEvent event) {
        super.post(event);
    }

    /** The user's data changed, with nothing to carry. */
    public void notifyChanged() {
        post(new CallbackEvent());
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        return ((DataObserver) listener).onDataChanged((CallbackEvent) change);
    }
}
