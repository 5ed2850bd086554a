/*
 * A singleton exposing one Settings object. Its enabled flag starts true and the class gives no
 * way to change it, so isEnabled always returns true.
 */
package com.elmetia.core;

/**
 * The community's environment on this device: its settings.
 */
public class Environment {
    private static final Environment INSTANCE = new Environment();
    private final Settings settings = new Settings();

    /** Whether new-activity badges are shown. */
    public static class Settings {
        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static Environment getInstance() {
        return INSTANCE;
    }

    public Settings getSettings() {
        return settings;
    }
}
