/*
 * Logs the current user into the conference SDK by app id. The auth parameter is built from the
 * stored user name and id, plus the signature, expiry and nonce held in Auth.auth. The call is
 * asynchronous, and its outcome is only written to the log.
 */
package com.valnoria.view.huawei

import android.app.Application
import com.huawei.cloudlink.openapi.HWMSdk
import com.huawei.hwmbiz.eventbus.LoginResult
import com.huawei.hwmbiz.login.api.AppIdAuthParam
import com.huawei.hwmfoundation.callback.HwmCallback
import com.orhanobut.logger.Logger
import com.valnoria.entity.Auth
import com.valnoria.entity.Huawei
import com.valnoria.utils.SpUtils

object HuaweinitHelper {

    fun loginByAppid(application: Application){
        val appIdAuthParam = AppIdAuthParam()
        val userName = SpUtils.get("userName", "")
        val userId = SpUtils.get("userId", "")
        // When Auth.auth or its huawei part is null, signature and nonce stay null and expireTime
        // becomes 0.
        val huawei: Huawei? = Auth.auth?.huawei
        appIdAuthParam.userName = userName
        appIdAuthParam.thirdUserId = userId
        appIdAuthParam.signature = huawei?.signature
        appIdAuthParam.expireTime = huawei?.expireTime?.toLong() ?: 0L
        appIdAuthParam.nonce = huawei?.nonce
        HWMSdk.getOpenApi(application).loginByAppId(appIdAuthParam,object : HwmCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // the refresh token is a credential and is not written to the log
                Logger.d( "hw_login_result：" + (if (result != null) "success" else null))
            }
            override fun onFailed(errorCode: Int, message: String?) {
                Logger.d( "hw_login_result_faile：" + message)
            }
        })
    }
}
