// Stand-in for the Tinker hot-patch loader's PatchListener, a type Bugly's TinkerManager names: not the real loader.
// Nothing is patched here.
package com.tencent.tinker.lib.listener;

public interface PatchListener {
}
