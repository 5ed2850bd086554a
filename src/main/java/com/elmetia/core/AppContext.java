/*
 * Holds the SDK's process-wide state in static fields. init stores the application context, key
 * and secret, and must run before any getter, which otherwise returns null. The host activity
 * registers itself through setTopActivity while it shows, and getContext prefers it, falling back
 * to the application context.
 */
package com.elmetia.core;

import android.app.Activity;
import android.content.Context;

/**
 * The SDK's application context and the app's key and secret, set when the game starts the SDK
 * (ElmeTia.startWithAppKey) and read by the rest of the SDK.
 */
public class AppContext {
    private static Context sContext;
    private static String sAppKey;
    private static String sAppSecret;
    private static Activity sTopActivity;

    public static void init(Context context, String appKey, String appSecret) {
        // Only the application context is kept from the caller, so init never holds on to an
        // activity beyond its life.
        sContext = context.getApplicationContext();
        sAppKey = appKey;
        sAppSecret = appSecret;
    }

    /** The community's host activity while it shows, otherwise the application. */
    public static Context getContext() {
        return sTopActivity != null ? sTopActivity : sContext;
    }

    public static Context getInstance() {
        return getContext();
    }

    /** Set by the community's host activity when it shows, and null again when it closes. */
    public static void setTopActivity(Activity activity) {
        sTopActivity = activity;
    }

    public static Activity getTopActivity() {
        return sTopActivity;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    /** The app is known to the server by its key. */
    public static String getAppId() {
        return sAppKey;
    }

    public static String getAppSecret() {
        return sAppSecret;
    }
}
