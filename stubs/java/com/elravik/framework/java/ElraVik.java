/*
 * Stand-in for the plugin framework's entry point (com.elravik.framework.java.ElraVik), which can't be
 * had here. initPluginSystem reads the app's channel settings (assets/elravik_channel.properties),
 * hands every setting with the app's keys and login-check address to the plugins as developer info,
 * and builds the user and payment plugins the settings name by class name.
 */
package com.elravik.framework.java;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.Wrapper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class ElraVik {
    private static final String TAG = "ElraVik";
    private static final String SETTINGS = "elravik_channel.properties";
    private static final ElraVik sInstance = new ElraVik();
    private String mChannelId = "";

    public static ElraVik getInstance() {
        return sInstance;
    }

    public void initPluginSystem(Activity activity, String appKey, String appSecret, String privateKey,
            String oauthLoginServer) {
        PluginWrapper.init(activity);
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(activity.getAssets().open(SETTINGS), StandardCharsets.UTF_8)) {
            settings.load(in);
        } catch (IOException e) {
            Log.e(TAG, "no channel settings " + SETTINGS, e);
        }
        Hashtable<String, String> info = Wrapper.getDeveloperInfo();
        info.clear();
        for (String name : settings.stringPropertyNames()) {
            info.put(name, settings.getProperty(name));
        }
        info.put("uApiKey", appKey);
        info.put("uApiSecret", appSecret);
        info.put("oauthLoginServer", oauthLoginServer);
        mChannelId = settings.getProperty("channel_id", "");
        ElraVikUser.getInstance().setPlugin((InterfaceUser) load(activity, settings.getProperty("user_plugin", "")));
        List<InterfaceIAP> iaps = new ArrayList<InterfaceIAP>();
        for (String name : settings.getProperty("iap_plugins", "").split(",")) {
            Object plugin = load(activity, name.trim());
            if (plugin != null) {
                iaps.add((InterfaceIAP) plugin);
            }
        }
        AnySDKIAP.getInstance().setPlugins(iaps);
    }

    private static Object load(Context context, String className) {
        if (className.isEmpty()) {
            return null;
        }
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "can't load plugin " + className, e);
            return null;
        }
    }

    public String getChannelId() {
        return mChannelId;
    }

    /** The host activity ends: its callbacks hear onDestroy and the user plugin destroys its SDK. */
    public void release() {
        PluginWrapper.onDestroy();
        ElraVikUser.getInstance().destroy();
    }
}
