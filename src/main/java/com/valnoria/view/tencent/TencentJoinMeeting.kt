/*
 * Implements IJoinMeeting for a meeting SDK, and join first checks whether Auth.tencent already
 * holds an sdkKey. If it does not, it asks AuthViewModel for auth info, initializes the SDK
 * through TencentInitHelper on success and tries to enter the meeting five seconds later.
 * Otherwise it enters at once. entryMeeting builds JoinParams from meetingDetail and the current
 * user name, then calls login and join on the SDK singleton.
 */
package com.valnoria.view.tencent

import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.tencent.wemeet.sdk.WemeetSDK
import com.tencent.wemeet.sdk.data.JoinParams
import com.valnoria.entity.Auth
import com.valnoria.entity.AuthInfoBean
import com.valnoria.entity.BaseResp
import com.valnoria.entity.Meeting
import com.valnoria.entity.UserInfoBean
import com.valnoria.interface_.IJoinMeeting
import com.valnoria.network.LoadingHelper
import com.valnoria.viewmodel.AuthViewModel
import com.valnoria.viewmodel.ViewModelProviders

class TencentJoinMeeting(private val activity: FragmentActivity, private val meetingDetail: Meeting?) : IJoinMeeting {

    override fun join() {
        initSdk()
    }

    private fun initSdk() {
        val mAuthViewModel = ViewModelProviders.of(activity).get(AuthViewModel::class.java)
        val sdkKey = Auth.tencent?.sdkKey
        if (sdkKey.isNullOrEmpty()){
            // Loading is shown in both branches. It is closed by the SDK auth or join callbacks, by
            // an unsuccessful auth answer, or in entryMeeting when it cannot join.
            LoadingHelper.createLoading()
            // observe is bound to the activity lifecycle, and each value the LiveData emits runs
            // onChanged again.
            mAuthViewModel.getAuthInfo("").observe(activity, object :Observer<BaseResp<AuthInfoBean>>{
                override fun onChanged(authResp: BaseResp<AuthInfoBean>?) {
                    if (authResp?.success==true){
                        TencentInitHelper.initSdk(activity.applicationContext)
                        val handler = Handler(activity.mainLooper)
                        // entryMeeting runs 5000 ms later on the main thread, after initSdk has
                        // already called login. This Handler is not tied to the activity
                        // lifecycle.
                        handler.postDelayed({ entryMeeting()},5000)
                    } else {
                        LoadingHelper.cancelLoading()
                    }
                }
            })
        }else{
            LoadingHelper.createLoading()
            entryMeeting()
        }
    }

    internal fun entryMeeting() {
        try {
            // A null meetingDetail only closes the loading.
            if (meetingDetail!=null){
                val meetId = meetingDetail.meetingCode
                // TextUtils.isEmpty treats both null and "" as empty, so a missing code shows a
                // toast and stops here.
                if (TextUtils.isEmpty(meetId)) {
                    Toast.makeText(activity, "请输入会议号", Toast.LENGTH_SHORT).show()
                    LoadingHelper.cancelLoading()
                    return
                }
                // Microphone and camera are on only when the stored flag equals exactly 1. Any
                // other value, such as 0 or 2, turns them off.
                val pJoinParams = JoinParams(meetId, UserInfoBean.userName, meetingDetail.microphone==1, meetingDetail.camera==1, true, false)
                WemeetSDK.getInstance().login()
                WemeetSDK.getInstance().join(pJoinParams)
            } else {
                LoadingHelper.cancelLoading()
            }
        } catch (e: Exception) {
            LoadingHelper.cancelLoading()
            e.printStackTrace()
        }
    }
}
