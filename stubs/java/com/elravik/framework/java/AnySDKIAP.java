/* Stand-in for the plugin framework's payment-plugin front (com.elravik.framework.java.AnySDKIAP). */
package com.elravik.framework.java;

import java.util.ArrayList;
import java.util.Map;

public class AnySDKIAP {
    private static final AnySDKIAP sInstance = new AnySDKIAP();
    private ElraVikListener mListener;

    public static AnySDKIAP getInstance() {
        return sInstance;
    }

    public void setListener(ElraVikListener listener) {
        mListener = listener;
    }

    public ArrayList<String> getPluginId() {
        return new ArrayList<String>();
    }

    public void payForProduct(String pluginId, Map<String, String> info) {
    }

    public void resetPayState() {
    }
}
