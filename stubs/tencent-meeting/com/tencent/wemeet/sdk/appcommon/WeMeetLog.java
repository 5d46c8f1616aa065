// Stand-in for the TENCENT meeting SDK's WeMeetLog: not the real SDK. Writes to android.util.Log.
package com.tencent.wemeet.sdk.appcommon;

import android.util.Log;

public class WeMeetLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
