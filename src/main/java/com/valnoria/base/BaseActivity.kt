/*
 * Base class for screens. onCreate sets the subclass's layoutId as the content view, adds
 * LoadingHelper as a lifecycle observer and styles the status bar. It then fills an optional
 * toolbar title and back button and calls onInit last. Subclasses supply layoutId, titleName and
 * onInit, and getResources resets the configuration so font scaling does not follow the system.
 */
package com.valnoria.base

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.valnoria.R
import com.valnoria.network.LoadingHelper
import com.valnoria.viewmodel.ViewModelProviders

abstract class BaseActivity:AppCompatActivity() {

    abstract val layoutId: Int
    abstract val titleName: String

    protected abstract fun onInit(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come first because setToolbar looks up appTitle and toolbarBack in
        // this layout. Layouts without those views are skipped by the null checks.
        setContentView(layoutId)
        lifecycle.addObserver(LoadingHelper)
        setStatusBar()
        setToolbar()

        // onInit runs last, so subclasses find the content view, status bar and toolbar already
        // set up.
        onInit(savedInstanceState)
    }

    private fun setToolbar() {
        val appTitle = findViewById<TextView>(R.id.appTitle)
        appTitle?.let {
            it.text = titleName
        }
        val toolbarBack = findViewById<ImageButton?>(R.id.toolbarBack)
        toolbarBack?.let {
            // The back button only calls finish(), which closes this activity.
            toolbarBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    finish()
                }
            })
        }
    }

    /**
     * Reified V lets callers write getViewModel<SomeViewModel>() without passing a class object.
     */
    inline fun <reified V: BaseViewModel> getViewModel():V{
        return ViewModelProviders.of(this).get(V::class.java)
    }

    private fun setStatusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .barColor(R.color.window_bg)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * 设置状态栏颜色和深浅模式
     */
    private fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val window = window
            val decorView = window.decorView
            var systemUiVisibility = decorView.systemUiVisibility
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(this, R.color.window_bg)
            decorView.systemUiVisibility = systemUiVisibility
        }
    }

    //todo######### 禁止随系统改变字体大小
    override fun getResources(): Resources {
        // Each call resets the resources' configuration to a fresh default Configuration. A user's
        // enlarged system font scale is therefore replaced by the default, along with the other
        // default fields.
        val resources = super.getResources()
        val configuration = Configuration()
        configuration?.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

}
