// Stand-in for the Tinker hot-patch loader's TinkerApplicationHelper, which Bugly's Beta module asks for the
// loaded patch's settings while it starts with hot-fix on: not the real loader. No patch is ever loaded here.
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;

import java.util.HashMap;

public class TinkerApplicationHelper {
    /** No patch is loaded, so there are no patch settings: null, which Bugly reads as "no patch id". */
    public static HashMap<String, String> getPackageConfigs(ApplicationLike applicationLike) {
        return null;
    }
}
