// Stand-in for the TENCENT meeting SDK's AppCommonLoadedEvent: not the real SDK. The EventBus event that says
// the SDK's common module has loaded; WemeetSdkApi.initialize posts it (sticky).
package com.tencent.wemeet.sdk.appcommon.event;

public class AppCommonLoadedEvent {
}
