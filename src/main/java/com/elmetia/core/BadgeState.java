/*
 * An immutable snapshot of which profile entries show a badge. The three flags are fixed when it
 * is built, so a change needs a new instance, which BadgeCenter makes on every call.
 */
package com.elmetia.core;

/**
 * Which entries of the user's own profile carry a badge.
 */
public class BadgeState {
    private final boolean topic;
    private final boolean friends;
    private final boolean like;

    public BadgeState(boolean topic, boolean friends, boolean like) {
        this.topic = topic;
        this.friends = friends;
        this.like = like;
    }

    public boolean hasTopicBadge() {
        return topic;
    }

    public boolean hasFriendsBadge() {
        return friends;
    }

    public boolean hasLikeBadge() {
        return like;
    }
}
