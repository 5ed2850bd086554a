/*
 * Keeps one installations string under a fixed preference type and key through PreferenceUtil.
 * save overwrites the previous value, and load passes null as the default for when nothing was
 * saved.
 */
package com.elmetia.event;

import android.content.Context;

import com.kryptanium.util.PreferenceUtil;

/**
 * The game's installations count last heard from the server, kept across runs so the home page
 * can show it when the server can't be reached.
 */
public class InstallationsStore {
    private static final String TYPE = "elmetia_installations";
    private static final String KEY = "installations";

    public static void save(Context context, String installations) {
        PreferenceUtil.putString(context, TYPE, KEY, installations);
    }

    /** The kept count, or null if none was kept. */
    public static String load(Context context) {
        return PreferenceUtil.getString(context, TYPE, KEY, null);
    }
}
