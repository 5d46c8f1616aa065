// Stand-in for the Tinker hot-patch loader's DefaultApplicationLike, the superclass of Bugly's
// TinkerApplicationLike: not the real loader. Nothing is patched here.
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Intent;

public class DefaultApplicationLike extends ApplicationLike {
    /**
     * Ignores all arguments; real Tinker stores them.
     */
    public DefaultApplicationLike(Application application, int tinkerFlags, boolean verifyMd5AtLoad,
                                  long time1, long time2, Intent resultIntent) {
    }
}
