/*
 * Stand-in for the plugin framework's user-plugin support (com.elravik.framework.UserWrapper): plugin
 * results go to the listener set on ElraVikUser; getAccessToken asks the login check at server_url.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.framework.java.ElraVikUser;

import java.util.Hashtable;

public class UserWrapper {
    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        ElraVikUser.getInstance().onActionResult(code, msg);
    }

    /** Sends every param but server_url to the login check named by server_url. */
    public static void getAccessToken(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
        Hashtable<String, String> form = new Hashtable<String, String>(params);
        Wrapper.post(form.remove("server_url"), form, listener);
    }
}
