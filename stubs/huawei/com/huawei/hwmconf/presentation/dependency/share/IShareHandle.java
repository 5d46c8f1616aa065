// Stand-in for the HUAWEI meeting SDK's IShareHandle: not the real SDK. The app's share handler type; the app
// calls none of its members, so none are declared.
package com.huawei.hwmconf.presentation.dependency.share;

public interface IShareHandle {
}
