/*
 * Small stateless helpers, plus two pieces of state. One is the time of the last click, used to
 * ignore double taps. The other is a friend-request count stored in private SharedPreferences.
 * Several methods are aliases that forward to one implementation (textLength,
 * setFriendRequestCount), so callers using either name get the same behaviour and the same stored
 * value. Other methods read current settings from ChannelConfig and UserManager.
 */
package com.elmetia.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.elmetia.core.ChannelConfig;
import com.elmetia.manager.UserManager;

import java.util.LinkedHashMap;

/**
 * Small helpers shared by the SDK's pages and requests.
 */
public class Tools {
    private static final String PREFS = "elmetia_tools";
    private static long lastClick;

    /** Puts a request parameter, leaving out null values. */
    public static void putParam(LinkedHashMap<String, Object> params, String key, Object value) {
        // A null value leaves any existing entry for the key unchanged rather than removing it. A
        // new key goes at the end of the map's insertion order.
        if (value != null) {
            params.put(key, value);
        }
    }

    /** Runs on the activity's UI thread, or on the main thread when there is no activity. */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            // Without an activity, the runnable is always posted, so it runs later even when the
            // caller is already on the main thread. Activity.runOnUiThread runs it at once in that
            // case.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** A time in milliseconds, told relative to now ("5 minutes ago"). */
    public static String formatTime(Context context, long time) {
        // MINUTE_IN_MILLIS is the smallest unit used, so differences under a minute are told in
        // minutes rather than seconds.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** The length of a name or password, counting each non-ASCII (e.g. Chinese) character twice. */
    public static int textLength(String text) {
        int length = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            // Each UTF-16 char is counted. Example: "ab" plus one Chinese character gives 1 + 1 +
            // 2 = 4, and null gives 0. A surrogate pair counts as 4.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    public static int getLength(String text) {
        return textLength(text);
    }

    public static int getTextLength(String text) {
        return textLength(text);
    }

    /** True when called again within half a second, so a double tap acts once. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: a call at 1000 ms, then one at 1300 ms, returns true. A third at 2000 ms is 700
        // ms later, so it returns false. Every call moves lastClick, even a fast one, so taps 400
        // ms apart keep returning true. Synchronized keeps the read, compare and write together
        // across threads.
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }

    public static String getLastSns() {
        return ChannelConfig.getInstance().getLastSns();
    }

    public static String getDefaultSnsName() {
        return ChannelConfig.defaultSns;
    }

    public static String getThemeName() {
        return ChannelConfig.themeName;
    }

    /** An email awaiting confirmation: the server binds an email at once, so there is none. */
    public static String getPendingEmail() {
        return null;
    }

    public static String getCurrentToken() {
        return UserManager.getInstance().getToken();
    }

    /** The number of friend requests waiting, as last seen; the friends badge shows it. */
    public static int getFriendRequestCount(Context context) {
        // The count is 0 when it was never saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("friend_requests", 0);
    }

    public static void setFriendRequestCount(Context context, int count) {
        // A negative count is stored as 0. apply() writes to disk asynchronously, but a later read
        // in this process already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("friend_requests", Math.max(0, count)).apply();
    }

    public static int getSavedRequestCount(Context context) {
        return getFriendRequestCount(context);
    }

    public static void saveRequestCount(Context context, int count) {
        setFriendRequestCount(context, count);
    }

    public static void updateBadge(Context context, int count) {
        setFriendRequestCount(context, count);
    }
}
