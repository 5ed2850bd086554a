/*
 * Stand-in for the plugin framework's entry point (com.elravik.framework.java.ElraVik), which can't be
 * had here: initPluginSystem starts the framework for the host activity.
 */
package com.elravik.framework.java;

import android.app.Activity;

import com.elravik.framework.PluginWrapper;

public class ElraVik {
    private static final ElraVik sInstance = new ElraVik();

    public static ElraVik getInstance() {
        return sInstance;
    }

    public void initPluginSystem(Activity activity, String appKey, String appSecret, String privateKey,
            String oauthLoginServer) {
        PluginWrapper.init(activity);
    }

    public String getChannelId() {
        return "";
    }

    public void release() {
    }
}
