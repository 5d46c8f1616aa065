// Stand-in for the HUAWEI meeting SDK's CLMNotifyHandler: not the real SDK. The app's listener for
// conference events.
package com.huawei.hwmconf.sdk.dependency;

import com.huawei.hwmconf.sdk.model.call.entity.CallInfo;
import com.huawei.hwmconf.sdk.model.conf.entity.ConfInfo;

public interface CLMNotifyHandler {
    void onConfDetailNotify(ConfInfo confInfo);

    void onConfEnded(ConfEndedReason reason);

    void onCallEnded(CallInfo callInfo);

    void onLeaveConf(int code);
}
