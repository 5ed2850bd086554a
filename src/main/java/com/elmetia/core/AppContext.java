package com.elmetia.core;

import android.content.Context;

/**
 * The SDK's application context and the app's key and secret, set when the game starts the SDK
 * (ElmeTia.startWithAppKey) and read by the rest of the SDK.
 */
public class AppContext {
    private static Context sContext;
    private static String sAppKey;
    private static String sAppSecret;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context.getApplicationContext();
        sAppKey = appKey;
        sAppSecret = appSecret;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getInstance() {
        return sContext;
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
