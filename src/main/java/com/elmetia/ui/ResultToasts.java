/*
 * Shows the outcome of an ApiResponse as a toast. Success messages go through showMessageByKey,
 * which treats the resolved string as the name of a string resource, looks that name up in the app
 * package, and toasts it only if it is found. Failures show the response tag directly when it is
 * non-null.
 */
package com.elmetia.ui;

import android.content.Context;
import android.text.TextUtils;

import com.elmetia.cache.ApiResponse;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;

public class ResultToasts {
    private static void showStringRes(Context context, int resourceId) {
        // The resource's text, not its id, is passed on. The success resource's value must
        // therefore itself name a string resource for anything to appear.
        showMessageByKey(context, context.getString(resourceId));
    }

    public static void showResult(Context context, ApiResponse response) {
        if (response.isSuccess()) {
            showStringRes(context, R.ResString.operationSucceeded);
        } else {
            showFailureMessage(context, response);
        }
    }

    public static void showResultOrRes(Context context, ApiResponse response, int successResId) {
        if (response.isSuccess()) {
            showStringRes(context, successResId);
        } else {
            showFailureMessage(context, response);
        }
    }
    
    private static void showMessageByKey(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key))return;
        
        // getIdentifier returns 0 when no string resource has that name, and then nothing is
        // shown.
        int keyId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if(keyId != 0){
            ToastUtil.show(keyId);
         }
    }
    
    /**
     * Same as showResult but with a different default success string.
     */
    public static void showSuccessResult(Context context, ApiResponse response) {
        if (response.isSuccess()) {
            showStringRes(context, R.ResString.requestSucceeded);
        } else {
            showFailureMessage(context, response);
        }
    }

    public static void showSuccessResultOrRes(Context context, ApiResponse response, int successResId) {
        if (response.isSuccess()) {
            showStringRes(context, successResId);
        } else {
            showFailureMessage(context, response);
        }
    }

    /**
     * A null tag shows nothing.
     */
    private static void showFailureMessage(Context context, ApiResponse response) {
        String tag = response.getTag();
        if(tag != null){
            ToastUtil.show(tag);
        }

    }
}
