/*
 * Hosts an X5 WebView that shows either the web sign-in flow or a feedback page, chosen by the
 * isSuggest intent extra. Cookies are cleared first, so sign-in never reuses an earlier web
 * session. On the sign-in page, the page script calls loginSuccessCallBack with a JSON result. A
 * non-empty token is then stored, copied into UserInfoBean and the contact selection, and the user
 * moves on to the protocol or main screen.
 */
package com.valnoria.view.start

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.valnoria.MainActivity
import com.valnoria.R
import com.valnoria.base.BaseActivity
import com.valnoria.base.MyApplication
import com.valnoria.entity.BaseResp
import com.valnoria.entity.LoginResp
import com.valnoria.entity.Teacher
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.GsonUtil
import com.valnoria.utils.SpUtils
import com.valnoria.view.contact.ContactSelectData

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity

/**
 * 登录页面
 */
class LoginActivity : BaseActivity() {

    override val layoutId = R.layout.activity_login
    override val titleName: String = ""
    private val suggesturl = "https://support.qq.com/product/YOUR_PRODUCT_ID"
    /**
     * Lazy so the intent is read after construction, not during field setup; a missing extra means
     * sign-in mode.
     */
    private val isSuggest: Boolean by lazy {
        intent.getBooleanExtra("isSuggest", false)
    }

    /**
     * Shows the progress bar while loading, then hides it and resets it to 0 at 100; each page
     * title replaces the appTitle text.
     */
    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progressBar?.apply {
                visibility = View.VISIBLE
            }
            progressBar?.progress = newProgress
            if (newProgress == 100) {
                progressBar?.apply {
                    visibility = View.GONE
                }
                progressBar?.progress = 0
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            appTitle?.text = title
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        clearCaches()
        x5WebView.webChromeClient = webChromeClient
        // Only the sign-in page gets the login bridge; the feedback page is another site.
        if (!isSuggest) x5WebView.addJavascriptInterface(XJApi(), "XJApi")
        if (isSuggest)
            x5WebView.loadUrl(suggesturl)
        else
            x5WebView.loadUrl("https://meeting.example/Server/App/Android/Authorize")
    }

    private fun clearCaches() {
        CookieManager.getInstance().removeAllCookie()
        CookieManager.getInstance().flush()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is removed from its parent before being destroyed, and it is destroyed only
        // when that parent is a ViewGroup.
        val parent = x5WebView.parent
        if (parent is ViewGroup) {
            parent.removeView(x5WebView)
            x5WebView.removeAllViews()
            x5WebView.destroy()
        }
    }

    /**
     * Back walks the web history first and closes the screen only when there is no earlier page.
     */
    override fun onBackPressed() {
        if (x5WebView.canGoBack()) {
            x5WebView.goBack()
        } else {
            finish()
        }
    }

    inner class XJApi {
        @JavascriptInterface
        fun loginSuccessCallBack(json: String?) {
            try {
                Log.d("loginJson", "loginSuccessCallBack")
                // 解析结果
                val resJson: BaseResp<LoginResp>? =
                    GsonUtil.str2Obj(json.toString(), object : TypeToken<BaseResp<LoginResp>>() {}.type)
                // A null json is passed on as the text "null". A missing response or data leaves
                // info null, and the token check treats that as empty.
                val info = resJson?.data
                // For example, {"data":{"token":""}} or a reply with no data shows the token toast
                // and keeps the user on the page.
                if (info?.token.isNullOrEmpty()) {
                    val toast = Toast.makeText(MyApplication.appContext, "token出错", Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    // 存储信息
                    SpUtils.put("xToken", info?.token)
                    // These keys are the ones LaunchActivity reads on its next start; UserInfoBean
                    // gets the same values for this run, with a null isLead stored as false.
                    SpUtils.put("userId", info?.userId)
                    SpUtils.put("userName", info?.userName)
                    SpUtils.put("isLeader", info?.isLead)
                    UserInfoBean.run {
                        userId = info?.userId
                        userName = info?.userName
                        isLeader = info?.isLead ?: false
                    }
                    // 缓存当前用户信息
                    val teacher = Teacher(
                        zgh = info?.userId ?: "",
                        name = info?.userName ?: "",
                        id = info?.userId ?: "",
                        isCheck = true,
                        isOwn = true
                    )
                    // The signed-in user becomes the only selected contact and the owner entry.
                    ContactSelectData.selectData.clear()
                    ContactSelectData.selectData.add(teacher)
                    ContactSelectData.ownTeacher = teacher
                    // isFirst defaults to true, so after a fresh install sign-in leads to
                    // ProtocolActivity, the same as in LaunchActivity.
                    if (SpUtils.get("isFirst", true))
                        startActivity<ProtocolActivity>()
                    else
                        startActivity<MainActivity>()
                    finish()
                }
            } catch (e: Exception) {
                // Any exception from parsing, storage or opening the next screen shows only this
                // generic failure toast.
                val toast = Toast.makeText(MyApplication.appContext, "登录失败", Toast.LENGTH_SHORT)
                toast.show()
            }

        }
    }
}
