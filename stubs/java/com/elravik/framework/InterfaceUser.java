/*
 * Stand-in for the plugin framework's user-plugin interface (com.elravik.framework.InterfaceUser).
 * Functions outside it (logout, enterPlatform, ...) are called by name where isSupportFunction says so.
 */
package com.elravik.framework;

public interface InterfaceUser {
    void login();

    boolean isLogined();

    String getUserID();

    void setDebugMode(boolean debug);

    String getPluginVersion();

    String getSDKVersion();

    boolean isSupportFunction(String functionName);

    String getPluginId();
}
