/* Stand-in for the plugin framework's result listener (com.elravik.framework.java.ElraVikListener). */
package com.elravik.framework.java;

public interface ElraVikListener {
    void onCallBack(int code, String msg);
}
