/*
 * Stand-in for the plugin framework's shared plugin support (com.elravik.framework.Wrapper), which
 * can't be had here: the developer info the plugins read, and the HTTP requests the framework makes
 * for them. A request goes to the address in the system property gplan.server, where set, in place of
 * the host its URL names (the path is kept); the answer comes back on the main thread.
 */
package com.elravik.framework;

import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

public class Wrapper {
    private static final Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

    public static Hashtable<String, String> getDeveloperInfo() {
        return sDeveloperInfo;
    }

    /** Posts the params as a form to url on a background thread; the body, or onError, follows on the main thread. */
    static void post(final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
        new Thread(new Runnable() {
            public void run() {
                String answer = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        form.append(form.length() == 0 ? "" : "&")
                                .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    String server = System.getProperty("gplan.server");
                    String target = server == null ? url : server + URI.create(url).getRawPath();
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.w("Wrapper", "request to " + url + " failed", e);
                }
                final String response = answer;
                PluginWrapper.runOnMainThread(new Runnable() {
                    public void run() {
                        if (response == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }
}
