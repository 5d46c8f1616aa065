/*
 * Sends one password-based join request to the conference SDK for a given meeting and reports the
 * outcome with a toast. Fields of the meeting fill a PasswordJoinConfParam, and the SDK answers
 * asynchronously. Each of its three callbacks dismisses the loading indicator shown before the
 * call.
 */
package com.valnoria.view.huawei

import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.huawei.cloudlink.openapi.HWMSdk
import com.huawei.cloudlink.openapi.api.param.PasswordJoinConfParam
import com.huawei.hwmconf.presentation.error.ErrorMessageFactory
import com.huawei.hwmconf.sdk.util.Utils
import com.huawei.hwmfoundation.callback.HwmCancelableCallBack
import com.valnoria.R
import com.valnoria.entity.Meeting
import com.valnoria.entity.UserInfoBean
import com.valnoria.interface_.IJoinMeeting
import com.valnoria.network.LoadingHelper
import com.valnoria.view.huawei.custom.DemoUtil

/**
 * Joins a Huawei conference by id and password; with a null meeting no join request is sent and no
 * loading is shown.
 */
class HuaWeiJoinMeeting(private val activity: FragmentActivity, private val meetingDetail: Meeting?):IJoinMeeting {
    override fun join() {
        if (meetingDetail!=null){
            LoadingHelper.createLoading( )
            // The host password is used only when meetingDetail.hosts equals UserInfoBean.userId.
            // Camera and microphone start on only for a value of exactly 1, so 0 or any other
            // number joins with them off.
            val passwordJoinParam = PasswordJoinConfParam()

            // 设置会议密码
            passwordJoinParam.password = if (meetingDetail.hosts == UserInfoBean.userId) meetingDetail.huaweiHostPassword else meetingDetail.password
            // 设置会议ID
            passwordJoinParam.confId = meetingDetail.meetingId
            // 设置入会显示名称
            passwordJoinParam.nickname = UserInfoBean.userName
            // 设置入会打开摄像头
            passwordJoinParam.isCameraOn = meetingDetail.camera == 1
            // 设置入会打开麦克风
            val joinConfParam = passwordJoinParam.setMicOn(meetingDetail.microphone == 1)
            HWMSdk.getOpenApi(activity.application).joinConf(joinConfParam,object : HwmCancelableCallBack<Void>() {
                override fun onSuccess(result: Void?) {
                    Toast.makeText(activity,"加入会议成功",Toast.LENGTH_SHORT).show()
                    // Only a successful join records the meeting id in DemoUtil.confId.
                    DemoUtil.confId = meetingDetail.meetingId
                    LoadingHelper.cancelLoading( )
                }

                override fun onFailed(errorCode: Int, desc: String) {
                    val error = ErrorMessageFactory.create(Utils.getApp(), errorCode)
                    // An empty mapped message falls back to the SDK's generic join-failure string
                    // resource, so the toast still carries a reason.
                    val errorMessage = if (TextUtils.isEmpty(error)) Utils.getResContext().getString(R.string.hwmconf_join_fail_tip) else error
                    Toast.makeText(activity,"加入会议失败: $errorMessage",Toast.LENGTH_SHORT).show()
                    LoadingHelper.cancelLoading( )
                }

                override fun onCancel() {
                    // Cancel shows no toast but still dismisses the loading indicator.
                    LoadingHelper.cancelLoading( )
                }

            })
        }
    }
}
