// Stand-in for the Tinker hot-patch loader's SharePatchFileUtil, which Bugly's Beta module asks for the patch
// folder while it starts with hot-fix on: not the real loader. Nothing is patched here, so the folder stays absent.
package com.tencent.tinker.loader.shareutil;

import android.content.Context;

import java.io.File;

public class SharePatchFileUtil {
    public static File getPatchDirectory(Context context) {
        if (context == null) {
            return null;
        }
        // Under filesDir here; real Tinker uses dataDir.
        return new File(context.getFilesDir(), "tinker");
    }
}
