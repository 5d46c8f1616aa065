// Stand-in for the Tinker hot-patch loader's UpgradePatch, a type Bugly's TinkerManager names: not the real
// loader. Nothing is patched here.
package com.tencent.tinker.lib.patch;

public class UpgradePatch extends AbstractPatch {
    public UpgradePatch() {
    }
}
