/*
 * Maps each notification name to a list of java.util.Observer objects. The map is touched only in
 * static synchronized methods. post calls observers outside the lock on a snapshot, so an observer
 * can add or remove observers from update.
 */
package com.kryptanium.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

/**
 * The SDK's one notification hub. Observers register for a name and get each Notification posted
 * under it through update(null, notification), always on the main thread.
 */
public class NotificationCenter {
    private static final HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();

    /**
     * Adding the same observer twice under one name is ignored, though it may be registered under
     * several names.
     */
    public static synchronized void addObserver(Observer observer, String name) {
        ArrayList<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(name, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Removes the observer from every name it was added for. */
    public static synchronized void removeObserver(Observer observer) {
        // Lists left empty stay in the map.
        for (ArrayList<Observer> list : observers.values()) {
            list.remove(observer);
        }
    }

    private static synchronized Observer[] observersOf(String name) {
        ArrayList<Observer> list = observers.get(name);
        // Returns a copy, so observers changed during delivery do not disturb the loop in post.
        return list == null ? new Observer[0] : list.toArray(new Observer[list.size()]);
    }

    private static synchronized boolean isObserving(Observer observer, String name) {
        ArrayList<Observer> list = observers.get(name);
        return list != null && list.contains(observer);
    }

    /**
     * Delivers at once when called on the main thread, otherwise posts the delivery to it. An
     * observer removed by an earlier one during the same delivery is not called.
     */
    public static void post(final Notification notification) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A new Handler is made on each call, and the Runnable calls post again, now on the
            // main thread, where it delivers.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(notification);
                }
            });
            return;
        }
        for (Observer observer : observersOf(notification.name)) {
            if (isObserving(observer, notification.name)) {
                // No Observable is involved here, so the first argument is always null.
                observer.update(null, notification);
            }
        }
    }
}
