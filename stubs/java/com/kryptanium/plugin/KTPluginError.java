/*
 * Stand-in for the Kryptanium plugin layer's error (com.kryptanium.plugin.KTPluginError), which
 * can't be had here: the code of a failed plugin action and its message.
 */
package com.kryptanium.plugin;

public class KTPluginError {
    /** The user cancelled the action. */
    public static final int CANCELLED = 11008;
    /** The plugin can't do the action (e.g. nobody signed in yet). */
    public static final int NOT_AVAILABLE = 11009;

    public final int code;
    public final String message;

    public KTPluginError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
