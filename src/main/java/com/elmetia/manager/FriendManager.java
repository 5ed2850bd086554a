/*
 * A singleton holding one flag. Each setEnabled stores the flag and posts it, so badge listeners
 * hear it on the main thread. A listener that refuses keeps the value for later collecting.
 */
package com.elmetia.manager;

/**
 * Whether friend requests wait to be seen; the friends badges follow it.
 */
public class FriendManager extends ListenerRegistry {
    private static final FriendManager INSTANCE = new FriendManager();
    private boolean enabled;

    public interface FriendEventListener {
        boolean setBadgeVisible(boolean visible);
    }

    public static FriendManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Posts even when the value is unchanged.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        post(enabled);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        return ((FriendEventListener) listener).setBadgeVisible((Boolean) change);
    }
}
