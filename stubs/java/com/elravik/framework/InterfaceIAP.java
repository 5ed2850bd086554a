/* Stand-in for the plugin framework's payment-plugin interface (com.elravik.framework.InterfaceIAP). */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
    void payForProduct(Hashtable<String, String> info);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginId();

    String getOrderId();
}
