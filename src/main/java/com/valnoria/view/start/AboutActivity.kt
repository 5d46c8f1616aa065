/*
 * Shows the about screen: BaseActivity gets its layout and the localized title, and nothing else
 * runs on init.
 */
package com.valnoria.view.start

import android.os.Bundle

import com.valnoria.R
import com.valnoria.base.BaseActivity

/**
 * 关于页面
 */
class AboutActivity : BaseActivity() {

    override val layoutId = R.layout.activity_about
    override val titleName: String by lazy {
        getString(R.string.about)
    }

    override fun onInit(savedInstanceState: Bundle?) {
    }
}
