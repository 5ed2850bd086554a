/*
 * Stand-in for the Kryptanium plugin layer's executor (com.kryptanium.plugin.KTPluginExecutor),
 * which can't be had here: the callback a plugin action answers through.
 */
package com.kryptanium.plugin;

public class KTPluginExecutor {
    public interface Callback {
        void onExecutionSuccess(Object result);

        void onExecutionFailure(KTPluginError error);
    }
}
