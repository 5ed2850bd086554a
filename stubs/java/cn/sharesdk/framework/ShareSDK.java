/*
 * Stand-in for the share service's entry point (cn.sharesdk.framework.ShareSDK), which can't be had
 * here: it only notes that it was started.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    public static void initSDK(Context context) {
        Log.i("ShareSDK", "initSDK");
    }
}
