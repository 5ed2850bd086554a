/*
 * Stand-in for the plugin framework's payment-plugin front (com.elravik.framework.java.AnySDKIAP): it
 * keeps the payment plugins by id and the paying state. A pay asked for while one is under way gets
 * code 7; any plugin result but 5 (init ok) ends the pay under way, and so does resetPayState.
 */
package com.elravik.framework.java;

import android.util.Log;

import com.elravik.framework.InterfaceIAP;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnySDKIAP {
    private static final String TAG = "ElraVik";
    private static final AnySDKIAP sInstance = new AnySDKIAP();
    private final Map<String, InterfaceIAP> mPlugins = new LinkedHashMap<String, InterfaceIAP>();
    private ElraVikListener mListener;
    private boolean mPaying;

    public static AnySDKIAP getInstance() {
        return sInstance;
    }

    void setPlugins(List<InterfaceIAP> plugins) {
        mPlugins.clear();
        for (InterfaceIAP plugin : plugins) {
            mPlugins.put(plugin.getPluginId(), plugin);
        }
        mPaying = false;
    }

    public void setListener(ElraVikListener listener) {
        mListener = listener;
    }

    public ArrayList<String> getPluginId() {
        return new ArrayList<String>(mPlugins.keySet());
    }

    public void payForProduct(String pluginId, Map<String, String> info) {
        InterfaceIAP plugin = mPlugins.get(pluginId);
        if (plugin == null) {
            Log.w(TAG, "no payment plugin " + pluginId);
        } else if (mPaying) {
            report(7, "paying");
        } else {
            mPaying = true;
            plugin.payForProduct(new Hashtable<String, String>(info));
        }
    }

    public void resetPayState() {
        mPaying = false;
    }

    /** A result of a payment plugin (through IAPWrapper); the listener gets "" for a missing message. */
    public void onPayResult(int code, String msg) {
        if (code != 5) {
            mPaying = false;
        }
        report(code, msg == null ? "" : msg);
    }

    private void report(int code, String msg) {
        Log.i(TAG, "pay result " + code + ": " + msg);
        if (mListener != null) {
            mListener.onCallBack(code, msg);
        }
    }
}
