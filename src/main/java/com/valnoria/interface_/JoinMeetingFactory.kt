/*
 * Builds the IJoinMeeting for a platform name and passes along the activity and the meeting, which
 * may be null.
 */
package com.valnoria.interface_

import androidx.fragment.app.FragmentActivity
import com.valnoria.entity.Meeting
import com.valnoria.view.huawei.HuaWeiJoinMeeting
import com.valnoria.view.tencent.TencentJoinMeeting

class JoinMeetingFactory(private val activity: FragmentActivity, private val meetingDetail: Meeting?) {

    /**
     * Matching is exact and case-sensitive, so any other name yields null and callers must handle
     * it.
     */
    fun createPlatformObj(platform: String): IJoinMeeting? {
        return when (platform) {
            "HUAWEI" -> {
                HuaWeiJoinMeeting(activity, meetingDetail)
            }
            "TENCENT" -> {
                TencentJoinMeeting(activity, meetingDetail = meetingDetail)
            }

            else -> null
        }
    }
}
