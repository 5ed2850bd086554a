/* Stand-in for the plugin framework's login result callback (com.elravik.framework.ILoginCallback). */
package com.elravik.framework;

public interface ILoginCallback {
    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
