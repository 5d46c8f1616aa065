/*
 * Main screen with three tabs that share one fragment container. onInit wires each tab's click to
 * switchFragment with the tab's index, shows the first tab, then starts RefreshTokenService.
 * switchFragment adds each fragment on first use and afterwards only hides and shows it, so a tab
 * keeps its state while another is shown; mLastFgIndex is the only state carried between calls.
 * Back on the contacts tab first pops that fragment's own pages, and onDestroy cancels the home
 * fragment's timer and stops the service.
 */
package com.valnoria

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.valnoria.base.BaseActivity
import com.valnoria.view.contact.ContactFragment
import com.valnoria.view.fragment.HomeFragment
import com.valnoria.view.fragment.MineFragment

/**
 * 主页面：首页、通讯录、我的三个标签，底部标签切换显示对应的fragment。
 */
class MainActivity : BaseActivity() {
    override val layoutId = R.layout.activity_main
    override val titleName: String by lazy {
        getString(R.string.app_name)
    }

    /**
     * Index of the tab shown last, into both mFragments and mTabs, which share the order home,
     * contacts, mine.
     */
    private var mLastFgIndex = 0

    private val homeFragment = HomeFragment()
    private val contactFragment = ContactFragment()
    private val mineFragment = MineFragment()
    private val mFragments: List<Fragment> by lazy {
        listOf(homeFragment, contactFragment, mineFragment)
    }
    /**
     * Lazy, so findViewById runs at first use in onInit rather than during construction, when no
     * layout exists yet.
     */
    private val mTabs: List<TextView> by lazy {
        listOf(
            findViewById(R.id.tabHome),
            findViewById(R.id.tabContact),
            findViewById(R.id.tabMine)
        )
    }

    override fun onInit(savedInstanceState: Bundle?) {
        mTabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { switchFragment(index) }
        }
        switchFragment()
        // The signed-in area keeps the token checked while it runs.
        startService(Intent(this, RefreshTokenService::class.java))
    }

    private fun switchFragment(index: Int = 0) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        val fragment = mFragments[index]
        val lastFragment = mFragments[mLastFgIndex]
        mLastFgIndex = index
        // Hide runs before show, so on the first call, where index and mLastFgIndex are both 0,
        // the same fragment still ends up visible.
        beginTransaction.hide(lastFragment)
        // Adding only on first use keeps a revisited tab from being put into the container a
        // second time.
        if (!fragment.isAdded) {
            beginTransaction.add(R.id.fmlMain, fragment)
        }
        beginTransaction.show(fragment)
        beginTransaction.commit()
        // The chosen tab is drawn in the primary colour, the others in grey.
        mTabs.forEachIndexed { i, tab ->
            tab.isSelected = i == index
            tab.setTextColor(
                ContextCompat.getColor(this, if (i == index) R.color.primary else R.color.text_grey)
            )
        }
    }

    override fun onBackPressed() {
        // On the contacts tab, back first leaves the directory's inner pages, as in ContactActivity.
        if (contactFragment.isVisible && contactFragment.childFragmentManager.backStackEntryCount > 0) {
            contactFragment.childFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The home list's and the service's token checks stop with the signed-in area.
        homeFragment.getFixedTimer()?.cancel()
        stopService(Intent(this, RefreshTokenService::class.java))
    }
}
