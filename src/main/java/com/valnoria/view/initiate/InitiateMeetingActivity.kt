/*
 * Books a meeting from a screen that holds the chosen start time and a default duration in
 * minutes, and takes attendees from the shared ContactSelectData selection. onInit sets a default
 * start time, fills in the subject, and wires the start-time picker, the attendee screen and the
 * submit button. onTimeSelect accepts only future times and rewrites the start text and subject.
 * doInitiateMeeting checks the subject and start time, then sends a parameter map through the view
 * model. A successful booking or a back press clears the shared selection.
 */
package com.valnoria.view.initiate

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.valnoria.R
import com.valnoria.base.BaseActivity
import com.valnoria.constants.PlatformEnum
import com.valnoria.entity.Teacher
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.XjdDateUtil
import com.valnoria.view.contact.AttendActivity
import com.valnoria.view.contact.ContactSelectData
import com.valnoria.view.contact.observable.HomeRefreshObservable
import com.valnoria.view.widgets.pickerview.dialog.DefaultPickerDialog
import com.valnoria.view.widgets.pickerview.picker.TimePicker
import com.valnoria.view.widgets.pickerview.util.DateUtil
import com.valnoria.viewmodel.BookMeetingViewModel
import com.valnoria.viewmodel.ViewModelProviders
import kotlinx.android.synthetic.main.activity_initiate_meeting.*
import java.util.Date

class InitiateMeetingActivity : BaseActivity(), TimePicker.OnTimeSelectListener {
    override val layoutId = R.layout.activity_initiate_meeting

    override val titleName: String by lazy { getString(R.string.initiate_meeting) }

    private lateinit var mViewModel: BookMeetingViewModel

    /**
     * Epoch milliseconds. It stays 0 until onInit sets the default, and after that only
     * onTimeSelect changes it, with a time that is not in the past.
     */
    private var startTime = 0L

    /**
     * Minutes. It is used only to derive the end time, so a 10:00 start gives an 11:00 end.
     */
    private var meetingDuration = 60 //会议默认时长

    private var attendsLst = arrayListOf<Teacher>()

    /**
     * Stays null until the first onStart registers it. The attendee click uses a safe call, so it
     * launches nothing while this is null.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onInit(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProviders.of(this).get(BookMeetingViewModel::class.java)

        // The picker is built before startTime has its default. Each click at the start-time row
        // pushes the current startTime into the picker.
        initTimePicker()
        // The default start is five minutes after now, as computed by
        // XjdDateUtil.startTimePlusMinute.
        startTime = XjdDateUtil.startTimePlusMinute(Date().time, 5) //会议默认开始时间5分钟以后
        tv_start_time.text = XjdDateUtil.sdfMDHM.format(startTime)
        // The subject is prefilled from the start date. The user can edit it, but onTimeSelect
        // overwrites it each time the start changes.
        tvInitiateMeetingSubject.setText("${XjdDateUtil.sdfMDChar.format(startTime)}专题工作会议")

        ll_startTime.setOnClickListener {
            mTimePicker?.setSelectedDate(startTime)
            mTimePicker?.show()
        }

        llMeetingAttend.setOnClickListener {
            val intent = Intent(this, AttendActivity::class.java)
            activityResultLauncher?.launch(intent)
        }
        // The count can include people selected on an earlier visit, because ContactSelectData
        // keeps its selection until clearData is called.
        tvMeetingAttend.text = "${ContactSelectData.selectData.size}人"

        btnInitiateMeeting.setOnClickListener {
            doInitiateMeeting()
        }
    }

    override fun onStart() {
        super.onStart()
        // The returned Intent is ignored. The count is re-read from ContactSelectData, which the
        // attendee screen shares. Only the first start registers the launcher.
        if (activityResultLauncher == null) activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            tvMeetingAttend.text = "${ContactSelectData.selectData.size}人"
        }
    }

    private var mTimePicker:TimePicker? = null

    /**
     * Choices come back through onTimeSelect because this activity is the listener. The selectable
     * dates run from DateUtil.getDayTime() to DateUtil.getYearTime().
     */
    private fun initTimePicker(){
        mTimePicker = TimePicker.Builder(
            this, TimePicker.TYPE_START_TIME
        )
            .setTimeMinuteOffset(15)
            .setTimeListener(this)
            .setNeedIgnoreYear(true)
            .setRangDate(DateUtil.getDayTime(), DateUtil.getYearTime())
            .setFormatter(object: TimePicker.DefaultFormatter() {
                override fun format(
                    picker: TimePicker?,
                    type: Int,
                    position: Int,
                    value: Long
                ): CharSequence {
                    // Only the date column has custom text. A date with a zero day offset from now
                    // shows a fixed label, other dates use sdfMDW, and the other columns fall back
                    // to the default formatter.
                    return if(type == TimePicker.TYPE_DATE) {
                        if(DateUtil.getDayOffset(value, System.currentTimeMillis()) == 0) {
                            return "今天"
                        }
                        return XjdDateUtil.sdfMDW.format(value)
                    }else {
                        super.format(picker, type, position, value)
                    }
                }
            })
            .create()
        val mPickerDialog = mTimePicker?.dialog()
        // The cancel button's text is replaced only when the dialog is a DefaultPickerDialog.
        if (mPickerDialog is DefaultPickerDialog) {
            (mPickerDialog.btnCancel as TextView).text = getString(R.string.tip_choose_start_time)
        }
    }

    override fun onTimeSelect(picker: TimePicker?, date: Date?) {
        // A null date counts as 0, so it is rejected with the toast just like a past time, and
        // startTime stays unchanged.
        if ((date?.time ?: 0L) < System.currentTimeMillis()) {
            Toast.makeText(this, getString(R.string.tip_cant_choose_lasttime), Toast.LENGTH_SHORT).show()
            return
        }
        startTime = date?.time ?: System.currentTimeMillis()
        tv_start_time.text = XjdDateUtil.sdfMDHM.format(startTime)
        tvInitiateMeetingSubject.setText("${XjdDateUtil.sdfMDChar.format(startTime)}专题工作会议")
    }

    private fun doInitiateMeeting() {
        val invitees = mViewModel.commaSplitList(ContactSelectData.selectData)
        val platform = PlatformEnum.TENCENT.toString()

        // The subject is trimmed, so a subject of only spaces counts as empty.
        val subject = tvInitiateMeetingSubject.text.toString().trim()
        if (subject.isEmpty()) {
            Toast.makeText(this, getString(R.string.tip_input_subject), Toast.LENGTH_SHORT).show()
            return
        }

        // This is checked again because time passes after picking. A user who waits more than five
        // minutes with the default start is stopped here.
        if (startTime < System.currentTimeMillis()) {
            Toast.makeText(this, "会议开始时间不能小于当前时间", Toast.LENGTH_SHORT).show()
            return
        }

        //提交参数
        val entity: HashMap<String, Any?> = hashMapOf(
            "platform" to platform,
            "userId" to UserInfoBean.userId,
            "subject" to subject, //主题
            "type" to "1",

            "hosts" to UserInfoBean.userId,//主持人
            "reviewer" to UserInfoBean.userId,//审核人
            "invitees" to invitees, //参会人员

            "startTime" to startTime/1000, //开始时间 unix时间戳
            "endTime" to XjdDateUtil.startTimePlusMinute(startTime, meetingDuration)/1000, //结束时间
            "meetingType" to "0",
            "mediaTypes" to 0,

            "meetingLanguage" to "zh_CN",
            "microphone" to 0,
            "camera" to 0,
            "autoRecord" to 0,
            "timeZone" to 56,
            "jdMeetingType" to "领导会议"
        )

        // The map sends the start and end as Unix seconds, with the end being startTime plus
        // meetingDuration minutes. A null result or one with success false shows its msg in a
        // toast and keeps the screen open.
        mViewModel.doReqBookMeeting(entity).observe(this) {
            if (it != null && it.success) {
                // Clearing the selection lets the next booking start with no attendees, and the
                // notify call tells the home screen to reload.
                ContactSelectData.clearData()
                HomeRefreshObservable.createSuccessNotify()
                finish()
            } else {
                Toast.makeText(this, "${it?.msg}", Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Leaving with back clears the selection too, so attendees picked here do not carry over
        // to the next visit.
        ContactSelectData.clearData()
    }
}
