/*
 * Shows one Meeting taken from the launching intent and lets the user join, share, edit or cancel
 * it, or open its attendee list. onInit styles the status bar, gets the view model, then calls
 * initDetail. initDetail builds the bubble menu and fills the views only when the meeting extra
 * exists, and history mode hides the menu icon and join button afterwards. Cancelling goes through
 * MeetingLstViewModel and closes the page with RESULT_OK. Editing opens EditMeetingActivity
 * through the launcher that onStart registers.
 */
package com.valnoria.view.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer

import com.gyf.immersionbar.ImmersionBar
import com.huawei.hwmconf.presentation.util.DateUtil
import com.valnoria.R
import com.valnoria.base.BaseActivity
import com.valnoria.entity.Meeting
import com.valnoria.entity.Teacher
import com.valnoria.interface_.JoinMeetingFactory
import com.valnoria.utils.mediaType
import com.valnoria.utils.meetingType
import com.valnoria.utils.platformRes
import com.valnoria.utils.getStatusBarHeight
import com.valnoria.utils.XjdDateUtil
import com.valnoria.view.widgets.DonButton
import com.valnoria.view.widgets.bubblelayout.BubbleLayout
import com.valnoria.view.widgets.bubblelayout.BubblePopupHelper
import com.valnoria.viewmodel.MeetingLstViewModel
import com.valnoria.viewmodel.ViewModelProviders

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

// 会议详情页面，展示会议的详细信息
class MeetingDetailActivity: BaseActivity() {
    /**
     * Assigned in onInit, so cancelMeeting works only after onInit has run.
     */
    private lateinit var mViewModel: MeetingLstViewModel

    override val layoutId: Int = R.layout.activity_meeting_detail

    override val titleName: String by lazy { getString(R.string.meeting_detail) }

    // 是否处于历史会议查看详情页面
    private val isHistoryPage by lazy { intent.getBooleanExtra("isHistory", false) }

    // 获取详情参数
    private val meetingDetail by lazy { intent.getSerializableExtra("meetingDetail") as Meeting? }

    /**
     * Stays null until the first onStart, and editMeeting does nothing while it is null.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onStart() {
        super.onStart()
        /**
         * 注册一个 activity result 回调监听（仅首次 onStart）
         */
        if (activityResultLauncher == null) activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            it.data?.getSerializableExtra("resultAttend")
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // 状态栏
        setStatusBar()
        // view model
        mViewModel = ViewModelProviders.of(this).get(MeetingLstViewModel::class.java)
        // UI显示
        initDetail()
        // 当前页面是历史会议详情展示页
        if (isHistoryPage) {
            // 隐藏菜单功能
            findViewById<ImageView>(R.id.ivMenu).visibility = View.GONE
            // 隐藏入会按钮功能
            findViewById<DonButton>(R.id.btnMeeting).visibility = View.GONE
        }
    }

    private fun initDetail() {
         // Without the meeting extra, no text is filled and no listener is set, so the menu icon,
         // join button and attendee row do nothing.
         meetingDetail?.let {
             // Called inside let, so the non-null assertions in showPopupMenu are covered.
             showPopupMenu()
             // All three time values parse the raw times with the pattern "yyyy年MM月dd日 HH:mm"; a
             // start value ending in " 09:30" shows as "09:30".
             val meetingDuration = XjdDateUtil.getTimeDiffFromStr(it.startTime, it.endTime, "yyyy年MM月dd日 HH:mm")
             val meetingStartTimeFormat = DateUtil.formatTime(it.startTime, "yyyy年MM月dd日 HH:mm", "HH:mm")
             val meetingEndTimeFormat = DateUtil.formatTime(it.endTime, "yyyy年MM月dd日 HH:mm", "HH:mm")
             findViewById<TextView>(R.id.tvMeetingDetailName).text = it.subject
             findViewById<TextView>(R.id.tvMeetingDetailStartTime).text = meetingStartTimeFormat
             findViewById<TextView>(R.id.tvHostName).text = it.hostsName ?: ""
             findViewById<TextView>(R.id.tvMeetingDetailStartWeek).text = XjdDateUtil.getFormatDateAndWeek(it.startTime)
             findViewById<TextView>(R.id.tvMeetingDuration).text = meetingDuration
             findViewById<TextView>(R.id.tvMeetingDetailEndTime).text = meetingEndTimeFormat
             findViewById<TextView>(R.id.tvMeetingDetailEndWeek).text = XjdDateUtil.getFormatDateAndWeek(it.endTime)
             findViewById<TextView>(R.id.tvMeetingRange).text = it.jdMeetingType
             findViewById<TextView>(R.id.tvMediaType).text = it.mediaTypes.mediaType
             findViewById<ImageView>(R.id.ivMeetingDetailPlatform).setImageResource(it.platform.platformRes)
             findViewById<ImageView>(R.id.ivMeetingDetailType).setImageResource(it.mediaTypes.meetingType)
             // The same choice of number is used when sharing, so the shared text matches the
             // screen.
             findViewById<TextView>(R.id.tvJoinMeetingId).text = if (it.platform == "HUAWEI") it.meetingId else it.meetingCode
             // Only null falls back here, so an empty password shows as blank text, while
             // shareMeeting also treats empty as no password.
             findViewById<TextView>(R.id.tvHostPsw).text = it.huaweiHostPassword ?: "无密码"
             findViewById<TextView>(R.id.tvGuestPsw).text = it.password ?: getString(R.string.no_pwd)
             // An inviteesNumber of 5 shows as "5人".
             findViewById<TextView>(R.id.tvMeetingAttend).text = "${it.inviteesNumber}人"
             findViewById<DonButton>(R.id.btnMeeting).setOnClickListener { _ ->
                 val joinMeetingFactory = JoinMeetingFactory(this, meetingDetail!!)
                 val joinMeeting = joinMeetingFactory.createPlatformObj(meetingDetail!!.platform)
                 joinMeeting?.join()
             }
             // 点击进入参会列表
             findViewById<LinearLayout>(R.id.llMeetingAttend).setOnClickListener {
                 wrapAttendInfo()
             }
         }
    }

    // 包装多人参会信息进入参会列表
    private fun wrapAttendInfo() {
        meetingDetail?.let {
            // 参会人id列表
            val userIds = strConvertArray(it.invitees)
            // 参会人姓名列表
            val userNames = strConvertArray(it.inviteesName)
            val attends = arrayListOf<Teacher>()
            // 增加自己进入参会人列表
            attends.add(Teacher(name = it.userName, zgh = it.userid))
            // Ids and names are paired by index only when both lists exist and their sizes match;
            // "a,b" with "X,Y" adds two entries, but "a,b" with "X" adds none.
            if (userIds != null && userNames != null && userIds.size == userNames.size) {
                userIds.forEachIndexed { index, s ->
                    attends.add(Teacher(name = userNames[index], zgh = s))
                }
            }
            startActivity<MeetingAttendActivity>(
                "attends" to attends
            )
        }
    }

    /**
     * Returns null for null or empty input, otherwise splits on commas without trimming, so "a, b"
     * gives "a" and " b".
     */
    private fun strConvertArray(str: String?): List<String>? {
        return if (str.isNullOrEmpty()) {
            null
        } else {
            str.split(",")
        }
    }

    private var popupWindow: PopupWindow? = null

    private fun showPopupMenu() {
        // Inflated with no parent and measured unspecified so that its width is known before it is
        // first shown.
        val bubbleLayout = LayoutInflater.from(this).inflate(R.layout.menu_meeting_detail, null) as BubbleLayout
        bubbleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupWidth  = bubbleLayout.measuredWidth
        popupWindow = BubblePopupHelper.create(this, bubbleLayout)
        findViewById<ImageView>(R.id.ivMenu).setOnClickListener { view ->
            if (popupWindow?.isShowing == false) {
                // With an anchor 48px wide, a popup 300px wide and dip(10) = 30, the arrow sits at
                // 54 and the x offset is 48 - 300 + 30 = -222. This lines up the popup's right
                // edge 10dp past the anchor's right edge.
                bubbleLayout.setArrowPosition(view.width / 2f + dip(10))
                popupWindow?.showAsDropDown(
                    view, view.width - popupWidth + dip(10), 0)
            }
        }
        val btnShare = bubbleLayout.findViewById<TextView>(R.id.btnShare)
        val btnEdit = bubbleLayout.findViewById<TextView>(R.id.btnEdit)
        val btnCancel = bubbleLayout.findViewById<TextView>(R.id.btnCancel)
        // 若当前会议不是你创建的，则不能取消会议，该逻辑也可以放在前一个页面，即判断当前的view是否能够显示
        if (meetingDetail!!.hosts != meetingDetail!!.userid) {
            btnCancel.visibility = View.GONE
        }
        // Each menu action runs before the popup is dismissed.
        btnShare.setOnClickListener {
            shareMeeting()
            popupWindow?.dismiss()
        }
        btnCancel.setOnClickListener {
            cancelMeeting()
            popupWindow?.dismiss()
        }
        btnEdit.setOnClickListener {
            editMeeting()
            popupWindow?.dismiss()
        }
    }

    private fun shareMeeting() {
         if (meetingDetail != null) {
             // Sharing uses the number the page shows: meetingId for HUAWEI, meetingCode for every
             // other platform.
             val meetingCode = if (meetingDetail!!.platform == "HUAWEI") {
                 meetingDetail!!.meetingId
             } else {
                 meetingDetail!!.meetingCode
             }
             val meetingStartTime = meetingDetail!!.startTime
             val intent = Intent(Intent.ACTION_SEND)
             intent.type = "text/plain"
             intent.putExtra(Intent.EXTRA_SUBJECT, meetingDetail!!.userName + "邀请您参加交大云会议")
             var shareText = "${meetingDetail!!.userName}邀请您参加交大云会议\n"
             // The arguments fill share_content in order: subject, raw start time, duration, user
             // name, meeting number and password, with "无密码" for null or empty. They must match
             // the resource's placeholders.
             shareText += String
                 .format(resources.getString(R.string.share_content),
                     meetingDetail!!.subject, meetingStartTime, XjdDateUtil.getTimeDiffFromStr(meetingDetail!!.startTime, meetingDetail!!.endTime, "yyyy年MM月dd日 HH:mm"), meetingDetail!!.userName,
                     meetingCode, if (meetingDetail!!.password.isNullOrEmpty()) "无密码" else meetingDetail!!.password)
             intent.putExtra(Intent.EXTRA_TEXT, shareText)
             // A chooser is shown so the user picks the app that receives the text.
             startActivity(Intent.createChooser(intent, getString(R.string.share)))
         }
    }

    private fun cancelMeeting() {
        if (meetingDetail != null) {
            // The LiveData result is true when the cancel succeeded.
            mViewModel.reqCancelMeeting(meetingDetail!!.meetingId, meetingDetail!!.platform).observe(
                this, Observer {
                    if (it) {
                        // 取消会议后返回结果标志
                        intent.putExtra("cancelMeeting", it)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
    }

    private fun editMeeting() {
        val intent = Intent(this, EditMeetingActivity::class.java)
        // Passes the Meeting under the same key this page reads, so the edit page receives it in
        // the same form.
        intent.putExtra("meetingDetail", meetingDetail)
        activityResultLauncher?.launch(intent)
    }

    // 初始化状态栏
    private fun setStatusBar() {
        val statusBar = findViewById<View>(R.id.mineStatusBar)
        val params = statusBar.layoutParams
        // The spacer view takes the status bar's height; with fitsSystemWindows(false), content
        // draws under the bar and this spacer keeps it clear.
        params.height = getStatusBarHeight(this)
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .barColor(R.color.primary)
            .statusBarDarkFont(false)
            .init()
    }
}
