// Stand-in for the TENCENT meeting SDK's entry point WemeetSDK: not the real SDK. Hands out the one
// WemeetSdkApi of the process.
package com.tencent.wemeet.sdk;

import android.app.Application;

public class WemeetSDK {
    private static final WemeetSdkApi instance = new WemeetSdkApi();

    public static WemeetSdkApi getInstance() {
        return instance;
    }

    /** Called from Application.attachBaseContext: the SDK keeps the application. */
    public static void attachBaseContext(Application application) {
        instance.application = application;
    }
}
