/*
 * Stand-in for the stats service (com.baidu.mobstat.StatService), which can't be had here: it
 * records page start and end and each event in the log under the tag "StatService".
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void setOn(Context context, int flags) {
        Log.i(TAG, "setOn " + flags);
    }

    public static void setLogSenderDelayed(int seconds) {
        Log.i(TAG, "setLogSenderDelayed " + seconds);
    }

    /**
     * Only the strategy is logged. The interval and wifiOnly are dropped, while the real
     * StatService uses them to schedule sending.
     */
    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
            boolean wifiOnly) {
        Log.i(TAG, "setSendLogStrategy " + strategy);
    }

    public static void onPageStart(Context context, String page) {
        Log.i(TAG, "pageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.i(TAG, "pageEnd " + page);
    }

    public static void onEvent(Context context, String id, String label, int value) {
        Log.i(TAG, "event " + id + " " + label + " " + value);
    }
}
