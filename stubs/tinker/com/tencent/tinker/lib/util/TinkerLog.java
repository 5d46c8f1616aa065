// Stand-in for the Tinker hot-patch loader's log, which Bugly's TinkerManager writes to on the
// Beta.installTinker() path: not the real loader. Messages go to android.util.Log.
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    /** The log sink type Bugly's TinkerLogger implements. */
    public interface TinkerLogImp {
    }

    public static void e(String tag, String format, Object... args) {
        // Always logs to Log here; real Tinker routes through TinkerLogImp.
        Log.e(tag, args == null || args.length == 0 ? format : String.format(format, args));
    }
}
