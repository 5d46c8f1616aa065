/*
 * Receives conference notifications from the SDK: conference details, conference end with a
 * reason, call end, and leaving a conference with a code.
 */
package com.valnoria.view.huawei.notify

import com.huawei.hwmconf.sdk.dependency.CLMNotifyHandler
import com.huawei.hwmconf.sdk.dependency.ConfEndedReason
import com.huawei.hwmconf.sdk.model.call.entity.CallInfo
import com.huawei.hwmconf.sdk.model.conf.entity.ConfInfo

class MeetingBehaviorHandler : CLMNotifyHandler {
    override fun onConfDetailNotify(confInfo: ConfInfo?) {
        confInfo?.confId
        confInfo?.confSubject
    }
    override fun onConfEnded(reason: ConfEndedReason?) {
    }

    override fun onCallEnded(callInfo: CallInfo?) {

    }
    override fun onLeaveConf(code: Int) {
    }
}
