/*
 * Subclasses supply deliver and usually a singleton; post, register and collect live here. Each
 * listener maps to its kept change or to the NONE marker, in registration order. post moves to the
 * main thread, snapshots the listeners, and records for each one whether it took the change.
 */
package com.elmetia.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listeners of one kind of change. A change reaches every listener on the main thread; one that a
 * listener does not take (its callback returns false) is kept for it, and the listener collects it
 * when it shows again. Registering twice keeps one entry.
 */
public abstract class ListenerRegistry {
    /**
     * Marks "nothing kept", distinct from every real change.
     */
    private static final Object NONE = new Object();
    private final Map<Object, Object> pending = new LinkedHashMap<Object, Object>();

    public synchronized void register(Object listener) {
        // Registering a listener again keeps its kept change rather than resetting it.
        if (!pending.containsKey(listener)) {
            pending.put(listener, NONE);
        }
    }

    public synchronized void unregister(Object listener) {
        pending.remove(listener);
    }

    /** The change kept for the listener, or null; collecting it clears it. */
    protected synchronized Object collect(Object listener) {
        Object change = pending.get(listener);
        // A kept null change reads the same as nothing kept.
        if (change == null || change == NONE) {
            return null;
        }
        pending.put(listener, NONE);
        return change;
    }

    /** Drops the changes kept for every listener. */
    public synchronized void clear() {
        for (Map.Entry<Object, Object> entry : pending.entrySet()) {
            entry.setValue(NONE);
        }
    }

    protected void post(final Object change) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Called off the main thread, it re-posts itself to the main looper and returns at
            // once, so delivery there happens later.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(change);
                }
            });
            return;
        }
        ArrayList<Object> listeners;
        synchronized (this) {
            // Copying under the lock lets deliver run unlocked, so a listener may register or
            // unregister during delivery.
            listeners = new ArrayList<Object>(pending.keySet());
        }
        for (Object listener : listeners) {
            boolean taken = deliver(listener, change);
            synchronized (this) {
                // A listener unregistered during delivery is not re-added, and a refused change
                // replaces any change kept earlier.
                if (pending.containsKey(listener)) {
                    pending.put(listener, taken ? NONE : change);
                }
            }
        }
    }

    /** Hands the change to the listener; true if it took it. */
    protected abstract boolean deliver(Object listener, Object change);
}
