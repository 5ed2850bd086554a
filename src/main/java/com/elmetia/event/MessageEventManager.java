/*
 * A singleton registry that wraps each posted change in a CallbackEvent with its type and data and
 * hands it to registered listeners through ListenerRegistry. The base registry holds listeners as
 * plain objects and deliver casts them back, so every registered object must implement Listener.
 */
package com.elmetia.event;

import com.elmetia.manager.CallbackEvent;
import com.elmetia.manager.ListenerRegistry;

/**
 * Tells the home page about changes to what it shows: type 2 carries the id of a changed topic,
 * type 3 asks for the topics to be drawn again, type 8 carries the id of a changed image. A page
 * that does not take a change collects it when it shows again.
 */
public class MessageEventManager extends ListenerRegistry {
    private static final MessageEventManager INSTANCE = new MessageEventManager();

    public interface Listener {
        boolean onMessage(int type, Object data);
    }

    public static MessageEventManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        register(listener);
    }

    public CallbackEvent getPendingEvent(Listener listener) {
        return (CallbackEvent) collect(listener);
    }

    public void post(int type, Object data) {
        CallbackEvent event = new CallbackEvent();
        event.type = type;
        event.data = data;
        post(event);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        CallbackEvent event = (CallbackEvent) change;
        // The listener's boolean answer goes back to the registry as whether it took the change.
        return ((Listener) listener).onMessage(event.type, event.data);
    }
}
