package com.elmetia.manager;

import com.elmetia.core.BadgeState;

/**
 * Tells the user's own profile which of its entries carry a badge when that changes.
 */
public class UserCache extends ListenerRegistry {
    private static final UserCache INSTANCE = new UserCache();

    public interface Listener {
        boolean updateVisibility(BadgeState state);
    }

    public static UserCache getInstance() {
        return INSTANCE;
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        return ((Listener) listener).updateVisibility((BadgeState) change);
    }
}
