package com.elmetia.open;

import android.content.Context;
import android.util.Log;

import com.elmetia.cache.TaskManager;
import com.elmetia.core.AppContext;

/**
 * The social SDK's public calls for the game: its start, lifecycle and the community screens.
 */
public class ElmeTia {
    private static final String TAG = "ElmeTia";

    public static void startWithAppKey(Context context, String appKey, String appSecret) {
        AppContext.init(context, appKey, appSecret);
        TaskManager.init(context);
        Log.i(TAG, "started with app key " + appKey);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }
}
