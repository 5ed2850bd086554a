package com.elmetia.manager;

/**
 * Tells the tab bar that the user's own profile was shown.
 */
public class SelfTabCenter extends ListenerRegistry {
    private static final SelfTabCenter INSTANCE = new SelfTabCenter();

    public interface SelfTabListener {
        boolean onSelfTabShown();
    }

    public static SelfTabCenter getInstance() {
        return INSTANCE;
    }

    /** Non-null when the profile was shown since the listener last asked. */
    public Object getRegistration(Object listener) {
        return collect(listener);
    }

    @Override
    protected boolean deliver(Object listener, Object change) {
        return ((SelfTabListener) listener).onSelfTabShown();
    }
}
