/*
 * Writes each usage event to Android's log at info level, adding the attribute map when one is
 * given; nothing is sent anywhere else.
 */
package com.elmetia.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The SDK's usage events (e.g. "elmetia_community_more_game_click"), recorded in the log under
 * the tag "Analytics" with their attributes.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void trackEvent(Context context, String event, Map<String, String> attributes) {
        // For example, event x with attributes {k=v} logs "x {k=v}"; with null attributes only "x"
        // is logged.
        Log.i(TAG, attributes == null ? event : event + " " + attributes);
    }
}
