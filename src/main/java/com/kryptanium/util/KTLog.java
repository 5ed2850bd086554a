/*
 * Thin static wrappers over android.util.Log, one per level, each passing the message through
 * String.valueOf.
 */
package com.kryptanium.util;

import android.util.Log;

/**
 * The SDK's log, written to the Android log under the caller's tag.
 */
public class KTLog {
    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log is never handed null.
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
