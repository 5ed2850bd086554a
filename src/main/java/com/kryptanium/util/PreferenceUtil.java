/*
 * Reads and writes one string in a private SharedPreferences file named by type.
 */
package com.kryptanium.util;

import android.content.Context;

/**
 * Small values kept across runs. type names the SharedPreferences file (e.g.
 * "rms_community_datacache_type"), key the entry in it.
 */
public class PreferenceUtil {
    public static String getString(Context context, String type, String key, String defValue) {
        // defValue comes back when the file has no entry for key.
        return context.getSharedPreferences(type, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String type, String key, String value) {
        // apply writes to disk in the background, and a getString in the same process sees the new
        // value at once.
        context.getSharedPreferences(type, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
