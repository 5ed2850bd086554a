/*
 * A process-wide singleton with one LocalUserState, whose needsRefresh flag starts false. Nothing
 * here clears the flag after a read, so whoever acts on it must reset it through setNeedsRefresh.
 */
package com.elmetia.core;

/**
 * The community's state for the current user on this device.
 */
public class ElmeTiaContext {
    private static final ElmeTiaContext INSTANCE = new ElmeTiaContext();
    private final LocalUserState localUserState = new LocalUserState();

    /** Whether the user's lists (e.g. who liked) have news to fetch. */
    public static class LocalUserState {
        private boolean needsRefresh;

        public boolean needsRefresh() {
            return needsRefresh;
        }

        public void setNeedsRefresh(boolean needsRefresh) {
            this.needsRefresh = needsRefresh;
        }
    }

    public static ElmeTiaContext getInstance() {
        return INSTANCE;
    }

    public LocalUserState getLocalUserState() {
        return localUserState;
    }
}
