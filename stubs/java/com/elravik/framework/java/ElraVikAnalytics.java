/* Stand-in for the plugin framework's analytics front (com.elravik.framework.java.ElraVikAnalytics): calls are recorded in the log. */
package com.elravik.framework.java;

import android.util.Log;

public class ElraVikAnalytics {
    private static final ElraVikAnalytics sInstance = new ElraVikAnalytics();

    public static ElraVikAnalytics getInstance() {
        return sInstance;
    }

    public void logError(String id, String message) {
        Log.i("ElraVikAnalytics", "logError " + id + " " + message);
    }
}
