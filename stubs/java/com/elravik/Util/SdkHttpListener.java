/* Stand-in for the plugin framework's HTTP answer listener (com.elravik.Util.SdkHttpListener). */
package com.elravik.Util;

public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
