/* Stand-in for the plugin framework's user-plugin front (com.elravik.framework.java.ElraVikUser). */
package com.elravik.framework.java;

public class ElraVikUser {
    private static final ElraVikUser sInstance = new ElraVikUser();
    private ElraVikListener mListener;

    public static ElraVikUser getInstance() {
        return sInstance;
    }

    public void setListener(ElraVikListener listener) {
        mListener = listener;
    }

    public void login() {
    }

    public String getUserID() {
        return "";
    }
}
