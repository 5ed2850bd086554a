/* Stand-in for the plugin framework's activity lifecycle callback (com.elravik.framework.IActivityCallback). */
package com.elravik.framework;

import android.content.Intent;

public interface IActivityCallback {
    void onStop();

    void onRestart();

    void onPause();

    void onNewIntent(Intent intent);

    void onResume();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
