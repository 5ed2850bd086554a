/*
 * Broadcasts login and logout to listeners through one shared instance: ListenerRegistry hands
 * each listener and change to deliver, which passes the change on as a boolean.
 */
package com.elmetia.account;

import com.elmetia.manager.ListenerRegistry;

/**
 * Tells the friends pages that the user logged in or out.
 */
public class FriendEventCenter extends ListenerRegistry {
    private static final FriendEventCenter INSTANCE = new FriendEventCenter();

    public interface FriendEventListener {
        boolean onLoginStateChanged(boolean logged);
    }

    public static FriendEventCenter getInstance() {
        return INSTANCE;
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        // The listener must implement FriendEventListener and the change must be a Boolean, or the
        // casts throw ClassCastException; the listener's answer is returned to ListenerRegistry.
        return ((FriendEventListener) listener).onLoginStateChanged((Boolean) change);
    }
}
