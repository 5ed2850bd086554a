/*
 * A singleton registry for content events; each listener receives the event's type and data
 * unpacked. A refused event stays kept whole for getEvent until it is collected or a later one
 * replaces it.
 */
package com.elmetia.manager;

/**
 * Tells the profiles of other users about events of the community's content (type 4 a topic,
 * type 5 an image) that concern a user.
 */
public class EventStore extends ListenerRegistry {
    private static final EventStore INSTANCE = new EventStore();

    public interface Listener {
        boolean onEventReceived(int type, Object data);
    }

    public static EventStore getInstance() {
        return INSTANCE;
    }

    /** The event the listener has not taken yet, or null. */
    public CallbackEvent getEvent(Object listener) {
        return (CallbackEvent) collect(listener);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        CallbackEvent event = (CallbackEvent) change;
        // The change must be a CallbackEvent; anything else fails the cast.
        return ((Listener) listener).onEventReceived(event.type, event.data);
    }
}
