/* Stand-in for the stats service's update agent (com.baidu.kirin.StatUpdateAgent): notes test mode in the log. */
package com.baidu.kirin;

import android.util.Log;

public class StatUpdateAgent {
    public static void setTestMode() {
        Log.i("StatService", "testMode");
    }
}
