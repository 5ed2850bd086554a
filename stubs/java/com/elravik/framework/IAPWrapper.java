/*
 * Stand-in for the plugin framework's payment-plugin support (com.elravik.framework.IAPWrapper):
 * plugin results go to AnySDKIAP; getPayOrderId asks the framework's order server for an order id.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.framework.java.AnySDKIAP;

import java.util.Hashtable;

public class IAPWrapper {
    /** The framework's order server. */
    private static final String ORDER_URL = "http://pay.elravik.com/api/order/getPayOrderId";

    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        AnySDKIAP.getInstance().onPayResult(code, msg);
    }

    public static void getPayOrderId(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
        Wrapper.post(ORDER_URL, params, listener);
    }
}
