/*
 * Carries a name, which selects the observers NotificationCenter calls, and an optional object.
 */
package com.kryptanium.notification;

/**
 * A named message posted through {@link NotificationCenter}; object is whatever the poster
 * attaches (for example the avatar Bitmap of "com.elmetia.notification.setavatarintab").
 */
public class Notification {
    public String name;
    public Object object;

    public Notification(String name) {
        this.name = name;
    }
}
