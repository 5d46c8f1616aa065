/*
 * First-start agreement screen. Its two links open WebViewActivity with the FWXY or YSZC address
 * and a matching title. Agreeing stores false under SP_FIRST_LOGIN through SpUtils, then opens
 * MainActivity.
 */
package com.valnoria.view.start

import android.os.Bundle
import android.widget.TextView
import com.valnoria.MainActivity
import com.valnoria.R
import com.valnoria.base.BaseActivity
import com.valnoria.constants.FWXY
import com.valnoria.constants.SP_FIRST_LOGIN
import com.valnoria.constants.WEB_VIEW_TITLE
import com.valnoria.constants.WEB_VIEW_URL
import com.valnoria.constants.YSZC
import com.valnoria.utils.SpUtils
import com.valnoria.view.webview.WebViewActivity
import com.valnoria.view.widgets.DonButton
import org.jetbrains.anko.startActivity

/**
 * 首次登录的服务协议与隐私政策：同意后不再显示并进入主页面，不同意则离开。
 */
class ProtocolActivity : BaseActivity() {
    override val layoutId = R.layout.activity_protocol
    override val titleName: String by lazy {
        getString(R.string.protocol_title)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvServiceProtocol).setOnClickListener {
            // Anko's startActivity turns each pair into an extra on the intent.
            startActivity<WebViewActivity>(
                WEB_VIEW_URL to FWXY,
                WEB_VIEW_TITLE to getString(R.string.protocol_service)
            )
        }
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            startActivity<WebViewActivity>(
                WEB_VIEW_URL to YSZC,
                WEB_VIEW_TITLE to getString(R.string.protocol_privacy)
            )
        }
        findViewById<DonButton>(R.id.btnAgree).setOnClickListener {
            SpUtils.put(SP_FIRST_LOGIN, false)
            startActivity<MainActivity>()
            // finish removes this screen, so back from MainActivity does not return to it.
            finish()
        }
        // Declining leaves; "isFirst" stays true, so the agreement shows again on the next start.
        findViewById<TextView>(R.id.btnDisagree).setOnClickListener {
            finish()
        }
    }
}
