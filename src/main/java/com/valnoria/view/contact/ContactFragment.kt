/*
 * Hosts a search box above one content container and swaps child pages into that container by an
 * integer index. On init it wires the search box's IME action, text-change listener and search
 * button. It then sets the toolbar and status bar, and shows the leader page first. switchFragment
 * sends each index to its own show method, and each one runs a replace transaction on fmlContent.
 * Every page except the leader page is pushed onto the child back stack. The search text is kept
 * in strSearchValue and reaches the search page through its arguments.
 */
package com.valnoria.view.contact

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import com.gyf.immersionbar.ImmersionBar
import com.valnoria.MainActivity
import com.valnoria.R
import com.valnoria.base.BaseFragment
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.hideSoftInputWord
import com.valnoria.utils.windowHideSoftInput
import kotlinx.android.synthetic.main.fragment_contact.view.*

/**
 *  @description 通讯录模块fragment
 */
const val oneIndex = 0//部门
const val twoIndex = 1//科室
const val threeIndex = 2//老师
const val searchIndex = 3//搜索
const val leaderIndex = 4//领导
/**
 * Each child page is created once per container and reused, so every switch replaces the same
 * instance and overwrites its arguments.
 */
class ContactFragment:BaseFragment(){
    /**
     * Records the position given to the latest switchFragment call, even a value that matches no
     * constant and so shows nothing.
     */
    private var mLastFgIndex = oneIndex

    private val oneFragment = ContactOneFragment()
    private val twoFragment = ContactTwoFragment()
    val threeFragment = ContactThreeFragment()
    val searchFragment = ContactSearchFragment()
    /**
     * Assigned in onInit before the first switch, so calling switchFragment(leaderIndex) earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var leaderFragment: LeaderContactFragment
    /**
     * Trimmed text from the latest goSearch call, which showContactFragment4 reads into the
     * "search" argument.
     */
    private var strSearchValue = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_contact
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // Returning true consumes the IME search action, and any other action returns false so the
        // default handling still runs.
        requireView().etSearchScenic.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                goSearch()
                true
            } else false
        }
        requireView().etSearchScenic.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the search box hides the keyboard and, when the search page is shown,
                // pops it off the back stack.
                if (s.isNullOrEmpty()) {
                    windowHideSoftInput(requireActivity())
                    // Popping only while the search page is visible leaves other pages' back-stack
                    // entries untouched when the box is cleared.
                    if (searchFragment.isVisible) childFragmentManager.popBackStack()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        requireView().ivSearch.setOnClickListener {
            goSearch()
        }
        setToolbar()
        // Both branches create the leader page and show it, so the first page is the leader page
        // whatever isLeader holds.
        if (UserInfoBean.isLeader) {
            leaderFragment = LeaderContactFragment()
            switchFragment(leaderIndex)
        } else {
            leaderFragment = LeaderContactFragment()
            switchFragment(leaderIndex)
        }
    }
    /**
     * 设置头部View
     */
    private fun setToolbar() {
        requireView().findViewById<TextView>(R.id.appTitle)?.text = getString(R.string.bottom_contact)
        // Inside MainActivity the back button is hidden, while inside ContactActivity the hint is
        // picked from flags, with isChooseChairMan winning over isReviewer.
        if (activity is MainActivity) {
            requireView().findViewById<ImageButton>(R.id.toolbarBack)?.visibility = View.GONE
        }else if(activity is ContactActivity){
            val contactActivity = (activity as ContactActivity)
            val isChoice = contactActivity.isChooseChairMan
            val isReviewer = contactActivity.isReviewer
            when {
                isChoice -> requireView().etSearchScenic.setHint(R.string.hint_search)
                isReviewer -> requireView().etSearchScenic.setHint(R.string.hint_search_reviewer)
                else -> requireView().etSearchScenic.setHint(R.string.hint_search_2)
            }
        }
        requireView().toolbarBack.setOnClickListener {
            activity?.onBackPressed()
        }
        //设置状态栏颜色为白底黑字
        requireView().findViewById<View>(R.id.titleBar)?.layoutParams?.height = ImmersionBar.getStatusBarHeight(this)
        // The title bar is given the status bar's height because fitsSystemWindows(false) lets
        // content draw under the status bar, and dark icons suit the white background.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init()
    }

    private fun goSearch() {
        strSearchValue = requireView().etSearchScenic.text.toString().trim()
        // Whitespace-only input trims to empty, so nothing switches and the keyboard stays open.
        if (strSearchValue.isNotEmpty()) {
            switchFragment(searchIndex)
            hideSoftInputWord(requireView().etSearchScenic)
        }
    }
    /**
     * With the defaults the department tree is shown, and switchFragment(twoIndex, "Math") shows
     * the sub-department page with depName "Math".
     */
    fun switchFragment(position: Int = 0,name: String = ""){
        when(position){
            oneIndex->showContactFragment1()
            twoIndex->showContactFragment2(name)
            threeIndex->showContactFragment3(name)
            searchIndex->showContactFragment4()
            leaderIndex->showLeaderFragment()
        }
        mLastFgIndex = position
    }
    /**
     * 显示部门树fragment
     */
    private fun showContactFragment1() {
        val beginTransaction = childFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.fmlContent, oneFragment)
        // The department tree goes onto the back stack whichever way this check goes.
        if(UserInfoBean.isLeader)
            beginTransaction.addToBackStack(null)
        else
            beginTransaction.addToBackStack(null)
        beginTransaction.commit()
    }
    /**
     * 显示子级部门时fragment
     */
    private fun showContactFragment2(name:String){
        val beginTransaction = childFragmentManager.beginTransaction()
        // The name reaches the reused page only through arguments set just before the replace.
        twoFragment.arguments = bundleOf("depName" to name)
        beginTransaction.replace(R.id.fmlContent,twoFragment)
        beginTransaction.addToBackStack(null).commit()
    }
    /**
     * 显示老师列表时fragment
     */
    private fun showContactFragment3(name:String){
        val beginTransaction = childFragmentManager.beginTransaction()
        threeFragment.arguments = bundleOf("depName" to name)
        beginTransaction.replace(R.id.fmlContent, threeFragment)
        beginTransaction.addToBackStack(null).commit()
    }
    /**
     * 显示搜索fragment
     */
    private fun showContactFragment4(){
        val beginTransaction = childFragmentManager.beginTransaction()
        searchFragment.arguments = bundleOf("search" to strSearchValue)
        // Repeated searches while the page is showing refresh it in place through doReqData, so no
        // second back-stack entry is added.
        if (searchFragment.isVisible) {
            searchFragment.doReqData()
        } else {
            beginTransaction.replace(R.id.fmlContent, searchFragment)
            beginTransaction.addToBackStack(null).commit()
        }
    }
    /**
     * 显示领导信息fragment
     */
    private fun showLeaderFragment(){
        val beginTransaction = childFragmentManager.beginTransaction()
        // Tagged with its class's simple name and kept off the back stack, so it stays the base
        // page that back presses return to.
        beginTransaction.replace(R.id.fmlContent,leaderFragment,leaderFragment.javaClass.simpleName)
        beginTransaction.commit()
    }
}
