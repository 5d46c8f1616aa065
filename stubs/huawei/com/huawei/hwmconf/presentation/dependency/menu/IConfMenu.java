// Stand-in for the HUAWEI meeting SDK's IConfMenu: not the real SDK. A menu item of the conference screen.
package com.huawei.hwmconf.presentation.dependency.menu;

public interface IConfMenu {
    int getId();
}
