/*
 * Static, process-wide settings. The id aliases copy gameId once at class load, so setting gameId
 * later leaves them at their old value. The slot checks all answer from features, and a slot
 * outside 0 to 3 reads as off.
 */
package com.elmetia.model;

/**
 * The game's settings on the social server. Every id names the same game (the pages call it by
 * several names); the feature slots say where the more-games entry shows (0 home, 1 topics,
 * 2 friends, 3 profile).
 */
public class AppConfig {
    public static int gameId = 1;
    public static int appId = gameId;
    public static int appKey = gameId;
    public static int termsId = gameId;
    public static int TYPE_TOPIC_REPLY = gameId;

    /** The server's session for this game, sent with each request when set. */
    public static String serverSession;

    /** Whether the community is switched on for this game on the server's side. */
    public static boolean enabled = true;

    /**
     * The index is the slot, and all four start on.
     */
    public static boolean[] features = {true, true, true, true};

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isEnabled(int slot) {
        // A negative or too-large slot gives false rather than throwing.
        return slot >= 0 && slot < features.length && features[slot];
    }

    public static boolean isFeatureEnabled(int slot) {
        return isEnabled(slot);
    }

    public static boolean hasUserFlag(int slot) {
        return isEnabled(slot);
    }

    public static boolean isEventEnabled(int slot) {
        return isEnabled(slot);
    }
}
