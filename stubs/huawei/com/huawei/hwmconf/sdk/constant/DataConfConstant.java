// Stand-in for the HUAWEI meeting SDK's DataConfConstant: not the real SDK. Only the event type that
// DataConfCallback names.
package com.huawei.hwmconf.sdk.constant;

public class DataConfConstant {
    /** A change of the conference's screen sharing. */
    public static class ChangeShareScreenEvent {
    }
}
