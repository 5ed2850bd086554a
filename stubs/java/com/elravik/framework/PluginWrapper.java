/*
 * Stand-in for the plugin framework's host side (com.elravik.framework.PluginWrapper), which can't be
 * had here: it keeps the host activity's main thread for plugin work and forwards the activity's
 * lifecycle to the activity callbacks the plugins register.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static final String TAG = "PluginWrapper";
    private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();
    private static Handler sMainHandler;

    /** Called for each new host activity, before its plugins are built; earlier callbacks are dropped. */
    public static void init(Context context) {
        sMainHandler = new Handler(Looper.getMainLooper());
        sCallbacks.clear();
    }

    public static void runOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        sCallbacks.add(callback);
    }

    private static List<IActivityCallback> callbacks() {
        return new ArrayList<IActivityCallback>(sCallbacks);
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
        for (IActivityCallback callback : callbacks()) {
            callback.onPause();
        }
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
        for (IActivityCallback callback : callbacks()) {
            callback.onResume();
        }
    }

    public static void onStop() {
        for (IActivityCallback callback : callbacks()) {
            callback.onStop();
        }
    }

    public static void onRestart() {
        for (IActivityCallback callback : callbacks()) {
            callback.onRestart();
        }
    }

    public static void onDestroy() {
        for (IActivityCallback callback : callbacks()) {
            callback.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : callbacks()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback callback : callbacks()) {
            callback.onNewIntent(intent);
        }
    }
}
