/*
 * Shows the signed-in user's stored name and id and sends each menu tap to another screen. onInit
 * reads preferences and sets click handlers, initLst maps list positions to screens, and
 * setStatusBar sizes a spacer under the see-through status bar.
 */
package com.valnoria.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.gyf.immersionbar.ImmersionBar
import com.tencent.bugly.beta.Beta
import com.valnoria.R
import com.valnoria.base.BaseFragment
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.SpUtils
import com.valnoria.utils.getStatusBarHeight
import com.valnoria.view.initiate.HistoryMeetingActivity
import com.valnoria.view.start.AboutActivity
import com.valnoria.view.start.LoginActivity
import com.valnoria.view.webview.WebViewActivity
import com.valnoria.view.widgets.DonButton
import com.valnoria.view.widgets.VerticalLayout
import org.jetbrains.anko.startActivity

/**
 * 我的
 */
class MineFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun onInit(savedInstanceState: Bundle?) {
        // Both values default to an empty string, so a missing entry shows a blank label instead
        // of failing.
        val userName = SpUtils.get("userName", "")
        val userCode = SpUtils.get("userId", "")
        requireView().findViewById<TextView>(R.id.tvUserName).text = userName
        requireView().findViewById<TextView>(R.id.tvUserCode).text = userCode

        //用户退出登录
        requireView().findViewById<DonButton>(R.id.btnLoginOut).setOnClickListener {
            // Logout finishes the host activity, removes the token, id and name keys, then opens
            // login; HuaweinitHelper.loginByAppid reads these same userId and userName keys.
            activity?.finish()
            SpUtils.clearName("xToken")
            SpUtils.clearName("userId")
            SpUtils.clearName("userName")
            UserInfoBean to null
            requireActivity().startActivity<LoginActivity>( )
        }


        initLst()

        requireView().findViewById<LinearLayout>(R.id.llDashbord).setOnClickListener {
            Toast.makeText(requireActivity(),"功能开发中..",Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<LinearLayout>(R.id.llRecordFile).setOnClickListener {
            Toast.makeText(requireActivity(),"功能开发中..",Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<LinearLayout>(R.id.llMineMeeting).setOnClickListener {
            requireActivity().startActivity<HistoryMeetingActivity>()
        }
    }

    /**
     * Positions follow the child order of llMine: 0 opens meeting history, like the llMineMeeting
     * row; 1 opens the web view in suggestion mode; 2 and 3 open two fixed documents; 4 opens
     * About; 5 checks for an app upgrade. Any other position does nothing.
     */
    private fun initLst(){
        requireView().findViewById<VerticalLayout>(R.id.llMine).addItemClickListener { _, i ->
            when (i) {
                0 -> {
                    requireActivity().startActivity<HistoryMeetingActivity>( )
                }
                1 -> {
                    requireActivity().startActivity<WebViewActivity>("isSuggest" to true)
                }
                2 -> {
                    requireActivity().startActivity<WebViewActivity>("webUrl" to "http://meeting.example/doc/fw.html")
                }
                3 -> {
                    requireActivity().startActivity<WebViewActivity>("webUrl" to "http://meeting.example/doc/ys.html")
                }
                4 -> {
                    requireActivity().startActivity<AboutActivity>( )
                }
                5 -> {
                    Beta.checkUpgrade()
                }
            }
        }
    }

    override fun setStatusBar() {
        // The spacer takes the status bar height because fitsSystemWindows(false) lets content
        // draw under the bar, and statusBarDarkFont(false) keeps light icons on it.
        requireView().findViewById<View>(R.id.mineStatusBar).layoutParams.height = getStatusBarHeight(requireContext())
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(false).init()
    }
}
