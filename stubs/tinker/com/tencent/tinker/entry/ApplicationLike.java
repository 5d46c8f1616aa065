// Stand-in for the Tinker hot-patch loader's ApplicationLike, which Bugly's crashreport_upgrade refers to on the
// Beta.installTinker() path: not the real loader. Nothing is patched here.
package com.tencent.tinker.entry;

public abstract class ApplicationLike {
}
