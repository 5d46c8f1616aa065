// Stand-in for the HUAWEI meeting SDK's Utils: not the real SDK. The application that HWMSdk.init was given.
package com.huawei.hwmconf.sdk.util;

import android.app.Application;
import android.content.Context;

public class Utils {
    private static Application app;

    /** Called by HWMSdk.init. */
    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }

    /** The context whose resources the SDK's screens use: the application's. */
    public static Context getResContext() {
        return app;
    }
}
