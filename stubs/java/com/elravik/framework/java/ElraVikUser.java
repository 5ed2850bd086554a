/*
 * Stand-in for the plugin framework's user-plugin front (com.elravik.framework.java.ElraVikUser): it
 * forwards calls to the user plugin, calls the functions outside InterfaceUser by name where the
 * plugin supports them, and hands the plugin's results to the listener.
 */
package com.elravik.framework.java;

import android.util.Log;

import com.elravik.framework.InterfaceUser;

import java.lang.reflect.Method;

public class ElraVikUser {
    private static final String TAG = "ElraVik";
    private static final ElraVikUser sInstance = new ElraVikUser();
    private ElraVikListener mListener;
    private InterfaceUser mPlugin;

    public static ElraVikUser getInstance() {
        return sInstance;
    }

    void setPlugin(InterfaceUser plugin) {
        mPlugin = plugin;
    }

    public void setListener(ElraVikListener listener) {
        mListener = listener;
    }

    /** A result of the user plugin (through UserWrapper). */
    public void onActionResult(int code, String msg) {
        Log.i(TAG, "user result " + code + ": " + msg);
        if (mListener != null) {
            mListener.onCallBack(code, msg);
        }
    }

    public void login() {
        if (mPlugin != null) {
            mPlugin.login();
        }
    }

    public String getUserID() {
        return mPlugin == null ? null : mPlugin.getUserID();
    }

    public void logout() {
        call("logout");
    }

    public void enterPlatform() {
        call("enterPlatform");
    }

    public void showToolBar(int place) {
        call("showToolBar", place);
    }

    public void hideToolBar() {
        call("hideToolBar");
    }

    public void resume() {
        call("resume");
    }

    public void destroy() {
        call("destroy");
    }

    private void call(String name, Object... args) {
        if (mPlugin == null || !mPlugin.isSupportFunction(name)) {
            Log.i(TAG, "user plugin does not support " + name);
            return;
        }
        try {
            for (Method method : mPlugin.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.invoke(mPlugin, args);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "user plugin failed in " + name, e);
        }
    }
}
