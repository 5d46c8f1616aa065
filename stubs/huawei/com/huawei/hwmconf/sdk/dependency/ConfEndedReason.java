// Stand-in for the HUAWEI meeting SDK's ConfEndedReason: not the real SDK. Only the type is named by the app.
package com.huawei.hwmconf.sdk.dependency;

public class ConfEndedReason {
}
