// Stand-in for the crash reporter com.tencent.feedback.eup.CrashReport that the TENCENT meeting SDK's
// SdkCrashReport calls: not the real reporter, which no registry serves. It keeps what it is told in memory
// and reports nothing anywhere.
package com.tencent.feedback.eup;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    public static volatile boolean initialized;
    public static volatile String userId;
    public static final Map<String, String> userData = new HashMap<>();

    public static void initCrashReport(Context context) {
        initialized = true;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void putUserData(Context context, String key, String value) {
        synchronized (userData) {
            userData.put(key, value);
        }
    }
}
