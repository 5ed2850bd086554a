/*
 * Stand-in for the plugin framework's host side (com.elravik.framework.PluginWrapper), which can't be
 * had here: it keeps the host activity, runs plugin work on the main thread and forwards the
 * activity's lifecycle to the plugins' activity callbacks.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PluginWrapper {
    private static Context sContext;
    private static Handler sMainHandler;

    public static void init(Context context) {
        sContext = context;
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sContext;
    }

    public static void runOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void onPause() {
        Log.i("PluginWrapper", "onPause");
    }

    public static void onResume() {
        Log.i("PluginWrapper", "onResume");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }
}
