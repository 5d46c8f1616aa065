// Stand-in for the HUAWEI meeting SDK's OnMenuItemClickListener: not the real SDK. Told of clicks on the app's
// own menu items in the conference screen.
package com.huawei.hwmconf.presentation.dependency.menu.v2;

import com.huawei.hwmconf.presentation.dependency.menu.IConfMenu;
import com.huawei.hwmconf.sdk.model.conf.entity.ConfInfo;

public interface OnMenuItemClickListener {
    void onCustomMenuItemClick(IConfMenu menu, ConfInfo confInfo);
}
