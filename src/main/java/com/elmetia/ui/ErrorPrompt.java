/*
 * Maps a few known error codes to localized messages and can show the message as a toast.
 */
package com.elmetia.ui;

import android.content.Context;

import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;

public class ErrorPrompt {
    public static boolean showErrorMessage(Context context, int errorCode, boolean shouldToast) {
        String msg = null;
        if (errorCode == 10101) {
            msg = context.getString(R.ResString.errorMessage10101);
        } else if (errorCode == 10102) {
            msg = context.getString(R.ResString.errorMessage10102);
        } else if (errorCode == 10104) {
            // Code 10104 reuses the 10102 message.
            msg = context.getString(R.ResString.errorMessage10102);
        }
        // Returns true for any mapped code with a non-empty message, even when shouldToast is
        // false; every other code returns false.
        if (msg != null && msg.length() > 0) {
            if (shouldToast) {
                ToastUtil.show(msg);
            }
            return true;
        } else {
            return false;
        }
    }
}
