// Stand-in for the HUAWEI meeting SDK's FileUtil: not the real SDK.
package com.huawei.hwmfoundation.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** The app's external files folder, or its internal files folder when there is no external storage. */
    public static String getExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
