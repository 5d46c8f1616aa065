// Stand-in for the HUAWEI meeting SDK's CallInfo: not the real SDK. Only the type is named by the app.
package com.huawei.hwmconf.sdk.model.call.entity;

public class CallInfo {
}
