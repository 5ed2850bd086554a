/*
 * Reads one meta-data entry of the app's own application element and returns it as text.
 */
package com.kryptanium.agents;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Settings the app gives the SDK's agents (e.g. "analytics_umeng", the analytics channel) as
 * meta-data of the application in its manifest.
 */
public class KTAgents {
    /** The value of the meta-data entry, or null when the app has none. */
    public static String getConfigValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Values that are not strings come back as text, e.g. an integer 123 as "123".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
