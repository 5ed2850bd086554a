/*
 * Builds a new BadgeState on every call. The friends badge always follows FriendManager's current
 * enabled flag, and the topic and like badges are always false.
 */
package com.elmetia.core;

import com.elmetia.manager.FriendManager;

/**
 * The badges of the user's own profile. Only friend requests have a source in the SDK (the
 * friends badge follows FriendManager); topics and likes have none, so they show no badge.
 */
public class BadgeCenter {
    private static final BadgeCenter INSTANCE = new BadgeCenter();

    public static BadgeCenter getInstance() {
        return INSTANCE;
    }

    public BadgeState getBadgeState() {
        return new BadgeState(false, FriendManager.getInstance().isEnabled(), false);
    }
}
