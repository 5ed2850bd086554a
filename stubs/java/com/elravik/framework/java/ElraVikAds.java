/* Stand-in for the plugin framework's ads front (com.elravik.framework.java.ElraVikAds): calls are recorded in the log. */
package com.elravik.framework.java;

import android.util.Log;

public class ElraVikAds {
    private static final ElraVikAds sInstance = new ElraVikAds();

    public static ElraVikAds getInstance() {
        return sInstance;
    }

    public void preloadAds(int type) {
        Log.i("ElraVikAds", "preloadAds " + type);
    }
}
