/*
 * Works as a splash screen. It loads the saved user identity into UserInfoBean and clears any
 * leftover contact selection. It also requests auth info, and when that result arrives it
 * initializes TencentInitHelper and HuaweinitHelper. After a fixed three-second delay it moves on
 * to login, the protocol screen or the main screen, based on the stored token and the first-run
 * flag.
 */
package com.valnoria.view.start

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.valnoria.MainActivity
import com.valnoria.entity.AuthInfoBean
import com.valnoria.entity.BaseResp
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.SpUtils
import com.valnoria.view.contact.ContactSelectData
import com.valnoria.view.huawei.HuaweinitHelper
import com.valnoria.view.tencent.TencentInitHelper
import com.valnoria.viewmodel.AuthViewModel
import com.valnoria.viewmodel.ViewModelProviders

import org.jetbrains.anko.startActivity

class LaunchActivity : AppCompatActivity() {
    private lateinit var mViewModel: AuthViewModel
    // Runs the delayed move to the next screen; what is still pending is dropped in onDestroy.
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onInit()
    }

    fun onInit() {
        mViewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        // On a first launch the defaults leave userId and userName empty and isLeader false.
        UserInfoBean.run {
            userId = SpUtils.get("userId", "")
            userName = SpUtils.get("userName", "")
            isLeader = SpUtils.get("isLeader", false)
        }
        ContactSelectData.clearData()
        // 获取腾讯和华为初始化信息
        mViewModel.getAuthInfo("").observe(this, Observer<BaseResp<AuthInfoBean>> {
            // 初始化tensent
            TencentInitHelper.initSdk(applicationContext)
            // 初始化华为sdk
            HuaweinitHelper.loginByAppid(application)
        })

        // Both values are read now, not inside the delayed task, so anything stored during the
        // three-second wait is not seen.
        val token = SpUtils.get("xToken", "")
        val isFirst = SpUtils.get("isFirst", true)
        // An empty token goes to LoginActivity. A token with isFirst still true, which is the
        // default, goes to ProtocolActivity, and any other token goes to MainActivity. Each branch
        // finishes the splash, so Back never returns to it.
        handler.postDelayed({
            if (token.isNotEmpty()) {
                if (isFirst) {
                    startActivity<ProtocolActivity>()
                    finish()
                } else {
                    startActivity<MainActivity>()
                    finish()
                }
            } else {
                startActivity<LoginActivity>()
                finish()
            }
        }, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, leaving within three seconds would still open the next screen later.
        handler.removeCallbacksAndMessages(null)
    }
}
