/*
 * Formats an instant with Android's DateUtils, following the device's locale and clock setting.
 */
package com.kryptanium.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Dates as the SDK shows them to the user, e.g. in "restricted until ..." messages.
 */
public class DateUtil {
    /** The date with year and the time of day, in the device's locale and 12/24-hour setting. */
    public static String formatDate(Context context, Date date) {
        // The three flags ask for the date, its year and the time of day; date must not be null.
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}
