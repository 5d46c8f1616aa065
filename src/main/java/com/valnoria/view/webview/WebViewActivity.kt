/*
 * Hosts one web view that either posts masked user details to a fixed support page or loads a URL
 * passed in the intent. onInit picks the target from the "isSuggest" and "webUrl" extras. The
 * chrome client copies load progress into the progress bar and page titles into the app title.
 * onDestroy detaches and destroys the view. Back presses step through web history before closing.
 */
package com.valnoria.view.webview

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.valnoria.R
import com.valnoria.base.BaseActivity
import com.valnoria.utils.HideDataUtil
import com.valnoria.utils.SpUtils
import kotlinx.android.synthetic.main.activity_web_view.*
import java.net.URLEncoder

class WebViewActivity :BaseActivity(){

    override val layoutId: Int
        get() = R.layout.activity_web_view

    /**
     * Read lazily from the "webTitle" extra, falling back to an empty title when the extra is
     * missing.
     */
    override val titleName: String by lazy { intent.getStringExtra("webTitle") ?: "" }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progressBar?.visibility = View.VISIBLE
            progressBar?.progress = newProgress
            // At 100 the bar is hidden and reset to 0, so the next load starts from an empty bar.
            if (newProgress == 100) {
                progressBar?.visibility = View.GONE
                progressBar?.progress = 0
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            // Once the page reports its own title, it replaces the title taken from the intent.
            appTitle?.text = title
        }
    }

    /**
     * 帮助与支持页面地址，通过 POST 传入当前用户的昵称和 openid
     */
    private val suggesturl ="https://support.qq.com/product/YOUR_PRODUCT_ID";

    /**
     * Defaults to false when the extra is absent, so the plain URL path is used.
     */
    private val isSuggest: Boolean by lazy {
        intent.getBooleanExtra("isSuggest", false)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        x5WebView.setWebChromeClient(webChromeClient)
        val webUrl = intent?.getStringExtra("webUrl") ?: ""

        if (isSuggest) {
            var userid = SpUtils.get("userId", "")
            var username = SpUtils.get("userName", "")
            // Name and id are masked, then form-encoded, before being posted.
            username = URLEncoder.encode(HideDataUtil.hideUserName(username), "UTF-8")
            userid = URLEncoder.encode(HideDataUtil.hideCodeNo(userid), "UTF-8")
            // Only the name and id are encoded; the avatar URL goes into the form body as written.
            val postData = "nickname=$username&avatar=https://txc.qq.com/static/desktop/img/products/def-product-logo.png&openid=$userid"
            x5WebView.postUrl(suggesturl,postData.toByteArray())
        }else if (webUrl.startsWith("http")) {
            x5WebView.loadUrl(webUrl)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //释放WebView
        val mWebViewParent = x5WebView.parent
        // The view is destroyed only after it is removed from a parent; if it has no parent, it is
        // left as is.
        if (mWebViewParent is ViewGroup) {
            mWebViewParent.removeView(x5WebView)
            x5WebView.removeAllViews()
            x5WebView.destroy()
        }
    }

    override fun onBackPressed() {
        // Web history is consumed first, so the activity only closes once there is no page to go
        // back to.
        if (x5WebView.canGoBack()) {
            x5WebView.goBack()
        } else {
            finish()
        }
    }

}
