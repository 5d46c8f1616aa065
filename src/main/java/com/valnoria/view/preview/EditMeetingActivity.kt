/*
 * Edits an existing meeting passed in the "meetingDetail" extra. fillDetailData copies the meeting
 * into the views and wires every click handler. The pickers, dialogs and the shared result
 * launcher then update the views and the fields startTime, platformServer, chairMan and
 * attendsLst. On submit, handTimeLong turns the duration text into meetingDuration, and the views
 * and fields are gathered into one request for doReqBookMeeting. On success the screen finishes
 * with RESULT_OK; on failure it stays open and shows the server message.
 */
package com.valnoria.view.preview

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.valnoria.R
import com.valnoria.base.BaseActivity
import com.valnoria.constants.RESULT_ATTEND
import com.valnoria.entity.Meeting
import com.valnoria.entity.Teacher
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.XjdDateUtil
import com.valnoria.view.contact.AttendActivity
import com.valnoria.view.contact.ContactActivity
import com.valnoria.view.widgets.DonBottomDialog
import com.valnoria.view.widgets.DonButton
import com.valnoria.view.widgets.pickerview.dialog.DefaultPickerDialog
import com.valnoria.view.widgets.pickerview.picker.TimePicker
import com.valnoria.view.widgets.pickerview.util.DateUtil
import com.valnoria.viewmodel.BookMeetingViewModel
import com.valnoria.viewmodel.ViewModelProviders
import java.util.Date

class EditMeetingActivity : BaseActivity(), TimePicker.OnTimeSelectListener {
    override val layoutId: Int = R.layout.activity_edit_meeting
    override val titleName by lazy { getString(R.string.edit) }

    private var isOpenCamera = false
    private var isOpenmicrophone = false
    private var isOpenautoRecord = false

    private var mTimePicker: TimePicker? = null
    private var mTimePicker1: TimePicker? = null
    private var isVideo = true
    /**
     * Length in minutes. It is overwritten by handTimeLong before every submit, so the default of
     * 60 is never sent.
     */
    private var meetingDuration = 60
    /**
     * Starts empty, takes the meeting's own platform in fillDetailData, and after that only
     * changes to "HUAWEI" or "TENCENT" from the platform dialog.
     */
    private var platformServer = ""
    /**
     * Stays empty until the attendee screen returns a list. While it is empty, submit sends the
     * meeting's original invitees.
     */
    private var attendsLst: ArrayList<Teacher> = arrayListOf()
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * If the extra is absent, fillDetailData does nothing: no views are filled and no click
     * handlers are set.
     */
    private val meetingDetail by lazy {
        return@lazy intent.getSerializableExtra("meetingDetail") as Meeting?
    }
    private var ownEntity: Teacher? = null
    /**
     * Null until the chairman screen returns a pick; submit then falls back to the meeting's
     * hosts.
     */
    private var chairMan: Teacher? = null
    /**
     * Epoch milliseconds. Inside Meeting.apply a Meeting member has the same name, hence the
     * this@EditMeetingActivity qualifier wherever this field is meant.
     */
    private var startTime: Long = 0

    private var mViewModel: BookMeetingViewModel? = null


    /**
     * The view model is set before the click handlers exist, and it is only read when they fire.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProviders.of(this).get(BookMeetingViewModel::class.java)
        fillDetailData()
    }

    override fun onStart() {
        super.onStart()
        // Registered on the first start only.
        if (activityResultLauncher == null) activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // The chairman and attendee screens share this launcher: the chairman screen
                // answers 16 with "resultAttend", the attendee screen with "attendLstResult".
                if (it.resultCode == RESULT_ATTEND) {
                    (it.data?.getSerializableExtra("resultAttend") as ArrayList<Teacher>?)?.firstOrNull()?.let { t ->
                        chairMan = t
                        // Only the first returned contact becomes chairman; an empty list leaves
                        // the current one.
                        findViewById<TextView>(R.id.tvMeetingChairman).text = t.name
                    }
                }
                // Checked on every result whatever its code, so any screen returning this extra
                // replaces the attendee list and its count.
                it.data?.getSerializableExtra("attendLstResult")?.let { lst ->
                    attendsLst = lst as ArrayList<Teacher>
                    findViewById<TextView>(R.id.tvMeetingAttend).text =
                        attendsLst.size.toString() + "人"
                }
            }
    }

    private fun fillDetailData() {
        meetingDetail?.apply {
            // Parsed from the meeting's text time so the picker and submit work in milliseconds.
            this@EditMeetingActivity.startTime = XjdDateUtil.strConvertToData(
                this.startTime, "yyyy年MM月dd日 HH:mm"
            ).time
            // Written in the duration picker's "H小时 M分钟" form, the one handTimeLong parses.
            val minutes = (XjdDateUtil.strConvertToData(this.endTime, "yyyy年MM月dd日 HH:mm").time -
                    this@EditMeetingActivity.startTime) / 60000
            // Example: 09:00 to 10:30 gives 90 minutes, shown as "1小时 30分钟", which handTimeLong
            // later reads back as 90.
            findViewById<TextView>(R.id.tvMeetingDuration).text = "${minutes / 60}小时 ${minutes % 60}分钟"
            findViewById<TextView>(R.id.tv_start_time).text =
                XjdDateUtil.formatStringDate(this.startTime)
            findViewById<TextView>(R.id.tvEditMeetingPlatform).text = this.platformName
            platformServer = this.platform
            findViewById<TextView>(R.id.tvEditMeetingSubject).text = this.subject
            // mediaTypes 0 checks audio and 1 checks video. Any other value leaves both unchecked,
            // and submit then sends 0 because video is not checked.
            findViewById<RadioButton>(R.id.rbAudio).isChecked = this.mediaTypes == 0
            findViewById<RadioButton>(R.id.rbVideo).isChecked = this.mediaTypes == 1
            findViewById<TextView>(R.id.tvMeetingChairman).text = this.userName
            findViewById<TextView>(R.id.tvMeetingAttend).text = this.inviteesNumber.toString() + "人"
            // These switches are set before their listeners are attached further down, so filling
            // them does not fire those listeners.
            findViewById<SwitchCompat>(R.id.btnMeetingMicro).isChecked = this.microphone == 1
            findViewById<SwitchCompat>(R.id.btnMeetingCamera).isChecked = this.camera == 1
            findViewById<SwitchCompat>(R.id.btnMeetingRecord).isChecked = this.autoRecord == 1



            // The picker is rebuilt on each click and opens on the current start time, not on the
            // time first loaded.
            findViewById<LinearLayout>(R.id.ll_startTime).setOnClickListener {
                initTimePicker()
                mTimePicker?.setSelectedDate(this@EditMeetingActivity.startTime)
                mTimePicker?.show()
            }
            // The picked text goes straight into tvMeetingDuration. It is only turned into minutes
            // when submit calls handTimeLong.
            findViewById<LinearLayout>(R.id.llMeetingDuration).setOnClickListener {
                initTimePicker1()
                mTimePicker1?.show()
            }
            findViewById<SwitchCompat>(R.id.btnMeetingCamera).setOnCheckedChangeListener { btn, isChecked ->
                isOpenCamera = isChecked
            }
            findViewById<SwitchCompat>(R.id.btnMeetingMicro).setOnCheckedChangeListener { btn, isChecked ->
                isOpenmicrophone = isChecked
            }
            findViewById<SwitchCompat>(R.id.btnMeetingRecord).setOnCheckedChangeListener { btn, isChecked ->
                isOpenautoRecord = isChecked
            }
            findViewById<LinearLayout>(R.id.llMeetingAttend).setOnClickListener {
                val intent = Intent(this@EditMeetingActivity, AttendActivity::class.java)
                // Passes the current selection so the attendee screen can start from it; on the
                // first open the list is empty.
                intent.putExtra("attendLst", attendsLst)
                activityResultLauncher?.launch(intent)
            }
            findViewById<LinearLayout>(R.id.llMeetingChairman).setOnClickListener {
                val intent = Intent(this@EditMeetingActivity, ContactActivity::class.java)
                // Tells the contact screen it is picking a chairman, whose reply arrives with
                // RESULT_ATTEND.
                intent.putExtra("isChairMan", true)
                activityResultLauncher?.launch(intent)
            }
            findViewById<LinearLayout>(R.id.llEditMeetingPlatform).setOnClickListener {
                val dialog = DonBottomDialog(this@EditMeetingActivity)
                val resourceData = resources.getStringArray(R.array.platform)
                // The chosen label also sets platformServer: the first entry is HUAWEI, any other TENCENT.
                dialog.setData(resourceData)
                    .setOnclickListener { data -> //设置dialog的点击事件
                        findViewById<TextView>(R.id.tvEditMeetingPlatform).text = data
                        platformServer = if (data == resourceData[0]) "HUAWEI" else "TENCENT"
                    }

            }
            findViewById<LinearLayout>(R.id.llEditMeetingSubject).setOnClickListener {
                // The subject text only changes when the input is confirmed; submit reads it back
                // trimmed.
                val dialog = MaterialDialog(this@EditMeetingActivity)
                dialog.input(hint = getString(R.string.tip_input_subject)) { _, charSequence ->
                    findViewById<TextView>(R.id.tvEditMeetingSubject).text =
                        charSequence.toString()
                }
                dialog.show()
            }
            findViewById<DonButton>(R.id.btnEditMeeting).setOnClickListener {
                // Besides validating, this call sets meetingDuration, which endTime below depends
                // on.
                if (!handTimeLong()) return@setOnClickListener
                // The fields PreviewMeetingActivity books with, read from this screen, plus the
                // meetingId that makes the server replace this meeting. Unchanged attendees keep
                // the meeting's invitees.
                val map = HashMap<String, Any?>()
                map["meetingId"] = meetingId
                map["platform"] = platformServer
                map["userId"] = UserInfoBean.userId
                map["subject"] = findViewById<TextView>(R.id.tvEditMeetingSubject).text.toString().trim()
                map["type"] = type.toString()
                // The picked chairman's id wins; otherwise the meeting's existing hosts are kept.
                map["hosts"] = chairMan?.id ?: hosts
                // The LinkedHashSet drops duplicate teachers by equality and keeps their order
                // before they are joined.
                map["invitees"] = if (attendsLst.isEmpty()) invitees else mViewModel?.commaSplitList(LinkedHashSet(attendsLst))
                // The server fields take seconds, so the millisecond start time is divided by
                // 1000.
                map["startTime"] = this@EditMeetingActivity.startTime / 1000
                // The end is derived from the start plus meetingDuration minutes, not from the
                // meeting's stored end time.
                map["endTime"] = XjdDateUtil.startTimePlusMinute(this@EditMeetingActivity.startTime, meetingDuration) / 1000
                map["meetingType"] = "0"
                map["mediaTypes"] = if (findViewById<RadioButton>(R.id.rbVideo).isChecked) 1 else 0
                map["meetingLanguage"] = "zh_CN"
                map["microphone"] = if (findViewById<SwitchCompat>(R.id.btnMeetingMicro).isChecked) 1 else 0
                map["camera"] = if (findViewById<SwitchCompat>(R.id.btnMeetingCamera).isChecked) 1 else 0
                map["autoRecord"] = if (findViewById<SwitchCompat>(R.id.btnMeetingRecord).isChecked) 1 else 0
                map["timeZone"] = 56
                map["jdMeetingType"] = jdMeetingType
                // A new request and observer are made on each tap, so repeated taps send repeated
                // edits.
                mViewModel?.doReqBookMeeting(map)?.observe(this@EditMeetingActivity) {
                    if (it != null && it.success) {
                        // Lets the caller know the meeting changed before this screen closes.
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        Toast.makeText(this@EditMeetingActivity, it?.msg.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }


    /**
     * Parses the duration text in "H小时 M分钟" form into minutes and stores them in meetingDuration.
     * It returns true only for 15 minutes or more. Example: "1小时 30分钟" splits at the space into
     * "1小时" and "30分钟", giving 60 + 30 = 90, which returns true. "0小时 10分钟" gives 10, which shows
     * a toast and returns false.
     */
    private fun handTimeLong(): Boolean {
        val tipString = findViewById<TextView>(R.id.tvMeetingDuration).text.toString().trim()

        if (tipString.isNotEmpty()) {
            val regex = Regex(" ")
            val split = regex.split(tipString)
            meetingDuration = split[0].replace("小时", "").toInt() * 60 +
                    split[1].replace("分钟", "").toInt()
            if (meetingDuration >= 15) return true
            else {
                Toast.makeText(
                    this@EditMeetingActivity, "请选择时长", Toast.LENGTH_SHORT
                ).show()
                return false
            }
        } else {
            Toast.makeText(
                this@EditMeetingActivity, "请选择时长", Toast.LENGTH_SHORT
            ).show()
            return false
        }

    }


    /**
     * Builds the start time picker, which reports to onTimeSelect. Its dates run from
     * DateUtil.getDayTime() to DateUtil.getYearTime().
     */
    private fun initTimePicker() {
        mTimePicker = TimePicker.Builder(this, TimePicker.TYPE_START_TIME)
            .setTimeMinuteOffset(15)//时间间隔，若间隔为15则为1:00，1：15，1：30,1:45
            .setTimeListener(this).setNeedIgnoreYear(true)
            .setRangDate(DateUtil.getDayTime(), DateUtil.getYearTime()).setFormatter(object :
                TimePicker.DefaultFormatter() {
                override fun format(
                    picker: TimePicker?, type: Int, position: Int, value: Long
                ): CharSequence {
                    return when (type) {
                        // The date column shows "今天" for the current day and the sdfMDW format for
                        // any other day.
                        TimePicker.TYPE_DATE -> {
                            if (DateUtil.getDayOffset(
                                    value, System.currentTimeMillis()
                                ) == 0
                            ) "今天"
                            else XjdDateUtil.sdfMDW.format(value)
                        }
                        else -> return super.format(picker, type, position, value)
                    }
                }
            }).create()
        // Only a DefaultPickerDialog has its cancel button relabelled with the prompt text.
        mTimePicker?.dialog()?.run {
            if (this is DefaultPickerDialog) {
                (btnCancel as TextView).text = getString(R.string.tip_choose_start_time)
            }
        }
    }

    private fun initTimePicker1() {
        // The duration picker reports a string, not a Date, and that string is written as-is into
        // the duration view.
        mTimePicker1 = TimePicker.Builder(this, TimePicker.TYPE_DURATION).setNeedIgnoreYear(false)
            .setStrTimeListener(TimePicker.OnStrTimeSelectListener { _, s ->
                findViewById<TextView>(R.id.tvMeetingDuration).text = s
            })
            .create()
        mTimePicker1?.dialog()?.run {
            if (this is DefaultPickerDialog) {
                (btnCancel as TextView).text = getString(R.string.tip_choose_duration)
            }
        }


    }


    /**
     * Rejects any time earlier than now, and a null date counts as 0, so it is rejected too. An
     * accepted time replaces startTime and is shown in the sdfMDHM format.
     */
    override fun onTimeSelect(picker: TimePicker, date: Date?) {
        if ((date?.time ?: 0L) < System.currentTimeMillis()) {
            Toast.makeText(
                this@EditMeetingActivity,
                this@EditMeetingActivity.getString(R.string.tip_cant_choose_lasttime),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        startTime = date?.time ?: System.currentTimeMillis()
        findViewById<TextView>(R.id.tv_start_time).text = XjdDateUtil.sdfMDHM.format(startTime)
    }

}
