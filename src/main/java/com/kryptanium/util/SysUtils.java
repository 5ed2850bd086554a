/*
 * Collects facts about the app and the device. The app label, version name and package name come
 * from the Context and its PackageManager. The device id falls back to a random id that is stored
 * once in private preferences. The language code splits Chinese by country, the way iOS names it.
 */
package com.kryptanium.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the app and the device that the SDK sends with each request.
 */
public class SysUtils {
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version rather than an exception, so callers
            // always get a string.
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The device's Android id, or else an id made once and kept in the app's preferences. */
    public static String generateDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("kt_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            // A random UUID without its dashes is 32 hex characters. It is saved with apply() so
            // later calls on this install read it back instead of making a new one.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The language as iOS names it: "zh-Hans" or "zh-Hant" for Chinese, else the language code. */
    public static String iOSStyleLanguage() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return locale.getLanguage();
        }
        String country = locale.getCountry();
        // Example: zh_CN or zh_SG gives zh-Hans, while zh_TW, zh_HK or zh with no country gives
        // zh-Hant.
        return "CN".equals(country) || "SG".equals(country) ? "zh-Hans" : "zh-Hant";
    }
}
