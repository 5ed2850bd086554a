/*
 * Keeps the application context in a static field for code without its own; getContext returns
 * null until init runs.
 */
package com.kryptanium.core.context;

import android.content.Context;

/**
 * Holds the application context for the SDK's utilities.
 */
public class ContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
