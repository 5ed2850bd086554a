/*
 * Provides toast helpers that post to the main looper, so code on any thread can show a short
 * message, plus a screen-size check. Strings and the toast's Context come from AppContext, so
 * callers pass no Context to show.
 */
package com.elmetia.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmetia.core.AppContext;

public class ToastUtil {
    public static void show(int resId) {
        // The resource is resolved immediately on the calling thread, against the app context.
        show(AppContext.getContext().getString(resId));
    }

    /**
     * Shows the text briefly; a null or empty text shows nothing. It may be called from any
     * thread: the toast is made on the main thread.
     */
    public static void show(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Each call makes a new Handler on the main looper. Posts to that looper run in order, so
        // toasts are made in call order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** True on a large or extra-large screen. */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout. XLARGE has a higher value than LARGE,
        // so both pass the >= test.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
