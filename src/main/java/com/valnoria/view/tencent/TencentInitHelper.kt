/*
 * Sets up the meeting SDK once auth data is present in Auth.tencent. initSdk builds InitParams
 * from its sdkKey and sdkToken, initializes the singleton, registers a logging lifecycle listener
 * and the auth, meeting and share callbacks, then calls login. The auth callbacks close the shared
 * LoadingHelper dialog, and a refresh request runs authBySSO again, which builds a URL from ssoUrl
 * and idToken. A received share opens AttendActivity with the meeting code. initSdk must run
 * before initCallBack, because the lateinit sWemeetSdk is only set in initSdk.
 */
package com.valnoria.view.tencent

import android.content.Context
import android.content.Intent
import android.util.Log
import com.orhanobut.logger.Logger
import com.tencent.wemeet.sdk.IApplicationLifeCycle
import com.tencent.wemeet.sdk.WemeetSDK
import com.tencent.wemeet.sdk.WemeetSdkApi
import com.tencent.wemeet.sdk.data.InitParams
import com.tencent.wemeet.sdk.ipc.RemoteCallback
import com.tencent.wemeet.sdk.ipc.auth.AuthCallback
import com.tencent.wemeet.sdk.ipc.meeting.MeetingCallback
import com.tencent.wemeet.sdk.ipc.share.ShareCallback
import com.tencent.wemeet.sdk.ipc.share.ShareResult
import com.valnoria.entity.Auth
import com.valnoria.network.LoadingHelper
import com.valnoria.view.contact.AttendActivity

object TencentInitHelper {

    /**
     * Set only inside initSdk when Auth.tencent is non-null; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sWemeetSdk: WemeetSdkApi
    private lateinit var sInitParams: InitParams
    /**
     * Set to true before the SDK is initialized and never reset here; it stays false when
     * Auth.tencent was null.
     */
    var isInitTencent = false

    fun initSdk(context: Context) {
        if (Auth.tencent != null){
            isInitTencent = true
            sWemeetSdk = WemeetSDK.getInstance()
            val sdkKey = Auth.tencent!!.sdkKey
            val token = Auth.tencent!!.sdkToken
            sInitParams = InitParams(sdkKey, token)
            sWemeetSdk.initialize(context, sInitParams)
            sWemeetSdk.setApplicationLifeCycleCallback(object : IApplicationLifeCycle {

                override fun onStop() {
                    Log.i("WemeetSdkHelper.TAG", "onStop")
                }

                override fun onResume() {
                    Log.i("WemeetSdkHelper.TAG", "onResume")

                }
            } )
            // Callbacks are registered before login() so that the auth callback is already in
            // place when a login result is reported.
            initCallBack(context)
            sWemeetSdk.login()
        }
    }

    internal fun authBySSO() {
        if (Auth.tencent != null) {
            // A Kotlin template prints the text "null" for a missing ssoUrl or idToken, because
            // the check above covers only Auth.tencent itself.
            WemeetSDK.getInstance().authBySSOFromUrl("${Auth.tencent?.ssoUrl}?id_token=${Auth.tencent?.idToken}")
        }
    }

    private fun initCallBack(context: Context) {
        sWemeetSdk.setAuthCallback(object : AuthCallback(){
            override fun onLogin(errorCode: Int) {
                LoadingHelper.cancelLoading()
                Logger.d("$errorCode")
            }

            override fun onLogout(errorCode: Int) {
                LoadingHelper.cancelLoading()

            }

            override fun onForcedLogout(errorCode: Int) {
                LoadingHelper.cancelLoading()
            }

            // Closes the loading and starts a fresh SSO auth from the stored Auth.tencent values.
            override fun onAuthCodeRefresh(authCodeCallback: RemoteCallback.AuthCodeCallback) {
                LoadingHelper.cancelLoading()
                authBySSO()
            }
        })
        sWemeetSdk.setMeetingCallback(object :MeetingCallback() {
            override fun onJoinMeeting(errorCode: Int) {
                Logger.d("$errorCode"+"错误码")
                LoadingHelper.cancelLoading()
            }

            override fun onLeaveMeeting(errorCode: Int) {
                Logger.d("$errorCode"+"错误码")
            }

            override fun onDissolveMeeting(errorCode: Int, meetingId: String, isHost: Boolean) {
                Logger.d("$errorCode"+"错误码"+meetingId+"会议id")
            }
        })
        sWemeetSdk.setShareCallback(object: ShareCallback() {
            // Uses the context passed to initSdk, which is an application context when called from
            // TencentJoinMeeting. FLAG_ACTIVITY_NEW_TASK is required when starting an activity
            // from a non-activity context.
            override fun onReceiveShare(shareResult: ShareResult?) {
                val intent = Intent()
                intent.setClass(context, AttendActivity::class.java)
                // A null shareResult puts a null meeting code extra, and AttendActivity still
                // opens with tencent_contact set.
                intent.putExtra("tencentMeetingId",shareResult?.meetingCode)
                intent.putExtra("tencent_contact",true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

        })
    }



}
