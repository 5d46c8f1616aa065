// Stand-in for the Tinker hot-patch loader's AbstractPatch, a type Bugly's TinkerManager names: not the real
// loader. Nothing is patched here.
package com.tencent.tinker.lib.patch;

public abstract class AbstractPatch {
}
