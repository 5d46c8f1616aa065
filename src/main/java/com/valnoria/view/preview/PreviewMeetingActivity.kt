/*
 * A screen for booking a meeting. It collects the platform, meeting range, media type, start time,
 * duration, chairman, reviewer, attendees and three on/off switches, then submits them through
 * BookMeetingViewModel. onInit wires every control and seeds the attendee list and chairman from
 * the shared ContactSelectData selection. The launcher registered in onStart receives picks
 * returned by AttendActivity and ContactActivity. doBookMeeting validates the form, builds the
 * request map and observes the reply. ContactSelectData is shared state: chairman picks update it,
 * invitees are read from it, and it is cleared after a successful booking or when leaving with
 * back.
 */
package com.valnoria.view.preview

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import com.valnoria.R
import com.valnoria.base.BaseActivity
import com.valnoria.constants.RESULT_ATTEND
import com.valnoria.constants.RESULT_BOOK
import com.valnoria.entity.Teacher
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.XjdDateUtil
import com.valnoria.view.contact.AttendActivity
import com.valnoria.view.contact.ContactActivity
import com.valnoria.view.contact.ContactSelectData
import com.valnoria.view.widgets.DonBottomDialog
import com.valnoria.view.widgets.DonButton
import com.valnoria.view.widgets.pickerview.dialog.DefaultPickerDialog
import com.valnoria.view.widgets.pickerview.picker.TimePicker
import com.valnoria.view.widgets.pickerview.util.DateUtil
import com.valnoria.viewmodel.BookMeetingViewModel
import com.valnoria.viewmodel.SingleLiveEvent
import com.valnoria.viewmodel.ViewModelProviders
import java.util.Date

/**
 * Implementing OnTimeSelectListener lets the start-time picker built in initTimePicker report its
 * choice straight to onTimeSelect.
 */
class PreviewMeetingActivity : BaseActivity(), TimePicker.OnTimeSelectListener {
    private var isVideo = true
    private var isOpenmicrophone:Boolean=false
    private var isOpenCamera:Boolean=false
    private var isOpenautoRecord:Boolean=false
    /**
     * Minutes. The default of 60 is overwritten by handTimeLong before every submit, even when the
     * parsed value is then rejected.
     */
    private var meetingDuration:Int=60
    private var mTimePicker: TimePicker? = null
    /**
     * Epoch milliseconds chosen for the meeting start; it is divided by 1000 when sent.
     */
    private var startTime: Long = 0
    override val layoutId: Int
        get() = R.layout.activity_preview_meeting
    override val titleName: String by lazy { getString(R.string.preview_meeting) }
    private lateinit var mViewModel: BookMeetingViewModel
    private lateinit var ownEntity:Teacher
    private lateinit var chairMan: Teacher
    /**
     * Stays null until ContactActivity returns a non-empty reviewer list; doBookMeeting refuses to
     * submit while it is null.
     */
    private var reviewerMan: Teacher?=null
    private var attendsLst: ArrayList<Teacher> = arrayListOf()
    /**
     * Kept after the first request so later taps reuse the loaded list instead of asking the view
     * model again.
     */
    private var platformLv:SingleLiveEvent<ArrayList<String>>?=null
    /**
     * Filled only by convertPlatform, right before the request map is built.
     */
    private var platformServer:String=""    //HUAWEI | TENCENT
    private var meetingTypeLV:SingleLiveEvent<ArrayList<String>>?=null
    private var activityResultLauncher: ActivityResultLauncher<Intent>?=null
    override fun onInit(savedInstanceState: Bundle?) {
        mViewModel=ViewModelProviders.of(this).get(BookMeetingViewModel::class.java)



        // Tapping the platform row lazily loads the platform list and shows it in a bottom dialog.
        findViewById<LinearLayout>(R.id.llBookMeetingPlatform).setOnClickListener { doReqPlatform() }
        findViewById<RadioGroup>(R.id.rbMediaType).setOnCheckedChangeListener { _, checkedId ->
            this.isVideo=checkedId == R.id.rbMediaVideo
            // Switching to audio hides the camera row and clears the camera switch, so camera is
            // sent as 0.
            toggleSwitchBtn(isVideo)
        }
        findViewById<LinearLayout>(R.id.llBookMeetingRange).setOnClickListener { doReqMeetingType() }
        initTimePicker()
        // The default start is derived from the current time with a 5-minute argument, so the form
        // opens with a start that is not yet past.
        startTime = XjdDateUtil.startTimePlusMinute(Date().time, 5)
        val tvStart = findViewById<TextView>(R.id.tv_start_time)
        tvStart.text = XjdDateUtil.sdfMDHM.format(startTime)
        findViewById<LinearLayout>(R.id.ll_startTime).setOnClickListener {
            if (mTimePicker != null) {
                // The picker is preset to the current startTime, so reopening it shows the last
                // accepted choice rather than its own default.
                mTimePicker!!.setSelectedDate(startTime)
            }
            if (mTimePicker != null) {
                mTimePicker!!.show()
            }

        }
        initTimePicker1()
        findViewById<LinearLayout>(R.id.llMeetingDuration).setOnClickListener { mTimePicker1?. show() }

        findViewById<LinearLayout>(R.id.llMeetingAttend).setOnClickListener {
            val intent=Intent(this, AttendActivity::class.java)
            activityResultLauncher?.launch(intent)
        }
        findViewById<LinearLayout>(R.id.llMeetingChairman).setOnClickListener {
            val intent=Intent(this,ContactActivity::class.java)
            intent.putExtra("isChairMan",true)
            // The current chairman is passed as a one-element list under "attendLst", which the
            // contact screen receives as its existing selection.
            intent.putExtra("attendLst",arrayListOf(chairMan))
            activityResultLauncher?.launch(intent)
        }
        findViewById<LinearLayout>(R.id.llMeetingReviewer).setOnClickListener {
            val intent=Intent(this,ContactActivity::class.java)
            intent.putExtra("isReviewer",true)
            // A reviewer is passed only once one has been chosen; on the first pick the extra is
            // absent.
            reviewerMan?.let {
                intent.putExtra("attendLst", arrayListOf(it))
            }
            activityResultLauncher?.launch(intent)
        }
        findViewById<SwitchCompat>(R.id.btnMeetingCamera).setOnCheckedChangeListener { _, isChecked ->
            this.isOpenCamera=isChecked
        }
        findViewById<SwitchCompat>(R.id.btnMeetingMicro).setOnCheckedChangeListener { _, isChecked ->
            this.isOpenmicrophone=isChecked
        }
        findViewById<SwitchCompat>(R.id.btnMeetingRecord).setOnCheckedChangeListener { _, isChecked ->
            this.isOpenautoRecord=isChecked
        }
        findViewById<DonButton>(R.id.btnBookMeeting).setOnClickListener { doBookMeeting() }

        ContactSelectData.selectData.let {
            // attendsLst gets its own list built from the shared selection; a single entry is
            // wrapped in a new list.
            attendsLst= if(it.size==1) arrayListOf(it.first()) else it.toTypedArray().toList() as ArrayList<Teacher>
        }
        this.ownEntity=ContactSelectData.ownTeacher
        // The chairman defaults to the user's own entity until a pick arrives through the result
        // launcher.
        this.chairMan=ownEntity
        // Shows the attendee count followed by the unit suffix; the launcher callback later
        // refreshes it from ContactSelectData.
        findViewById<TextView>(R.id.tvMeetingAttend).text="${attendsLst.size}人"
        findViewById<TextView>(R.id.tvMeetingChairman).text=chairMan.name.toString()
    }

    override fun onStart() {
        super.onStart()
        // The launcher stays null until onStart runs, so a tap before then launches nothing,
        // because every caller uses launcher?.launch. Only the first start registers it.
        if (activityResultLauncher==null) activityResultLauncher=registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback {
            // Every screen launched from this activity reports here, so the result code and extras
            // decide which field changes.
            val intent=it?.data

           if(it?.resultCode==RESULT_ATTEND){
                intent?.getSerializableExtra("resultAttend")?.let {
                    var lst= it as ArrayList<Teacher>
                    // Only the first returned entry becomes chairman, so the list is expected to
                    // be non-empty here.
                    chairMan=lst[0]
                    // The previous chairman is removed from the shared selection before the new
                    // one is added. Repeated chairman changes therefore leave only the latest
                    // chairman added by this path.
                    ContactSelectData.charManTeacher?.let { previousChairMan -> ContactSelectData.removeData(previousChairMan) }
                    ContactSelectData.charManTeacher = chairMan
                    ContactSelectData.addData(chairMan)
                    findViewById<TextView>(R.id.tvMeetingChairman).text=chairMan.name.toString()
                }?:run {
                    // Without a "resultAttend" extra, the same result code is read as a reviewer
                    // pick; an empty list leaves the current reviewer unchanged.
                    intent?.getSerializableExtra("resultReviewer")?.let {
                        var lst= it as ArrayList<Teacher>

                        if(lst.isNotEmpty()){
                            reviewerMan=lst[0]
                            findViewById<TextView>(R.id.tvMeetingReviewer).text=reviewerMan?.name.toString()
                        }
                    }
                }
            }else{
                // Any other result code is treated as an attendee-list return. A missing extra
                // keeps the current attendsLst.
                val lst = intent?.getSerializableExtra("attendLstResult") as ArrayList<Teacher>?
                if (lst != null) {
                    this.attendsLst = lst
                }
            }
            // The count comes from ContactSelectData.selectData, not attendsLst, so it also
            // includes a chairman added to the shared selection.
            findViewById<TextView>(R.id.tvMeetingAttend).text="${ContactSelectData.selectData.size}人"
        })
    }
    /**
     * Builds the start-time picker with a 15-minute offset and a range from DateUtil.getDayTime to
     * DateUtil.getYearTime, hiding the year. Its results arrive at onTimeSelect.
     */
    private fun initTimePicker() {
        mTimePicker = TimePicker.Builder(this, TimePicker.TYPE_START_TIME)
            .setTimeMinuteOffset(15)
            .setTimeListener(this)
            .setNeedIgnoreYear(true)
            .setRangDate(DateUtil.getDayTime(),
                    DateUtil.getYearTime())
            .setFormatter(object : TimePicker.DefaultFormatter() {
                override fun format(picker: TimePicker?, type: Int, position: Int, value: Long): CharSequence {
                    // date column: show "today" or month/day/weekday
                    if (type == TimePicker.TYPE_DATE) {
                        // A day offset of 0 from now marks the current day, which gets a fixed
                        // label; every other day is shown in the month/day/weekday format.
                        val offSet = DateUtil.getDayOffset(value, System.currentTimeMillis())
                        if (offSet == 0) {
                            return "今天"
                        } else {
                            return XjdDateUtil.sdfMDW.format(Date(value))
                        }
                    }
                    return super.format(picker, type, position, value)
                }
            }).create()
        val dialog = mTimePicker?.dialog()

        // The cancel button is relabelled with a prompt only when the picker returns the default
        // dialog type; other dialog types keep their own label.
        if (dialog is DefaultPickerDialog) {
            val btnCancel = dialog.btnCancel as TextView
            btnCancel.text = getString(R.string.tip_choose_start_time)
        }
    }
    private fun toggleSwitchBtn(isVideo: Boolean) {
        if (isVideo) {
            val llCamera = findViewById<LinearLayout>(R.id.llMeetingCamera)
            llCamera.visibility = View.VISIBLE
        } else {
            val llCamera = findViewById<LinearLayout>(R.id.llMeetingCamera)
            llCamera.visibility = View.GONE
            // The camera switch is unchecked through its listener, which also resets isOpenCamera
            // to false.
            this.isVideo=isVideo
            findViewById<SwitchCompat>(R.id.btnMeetingCamera).isChecked=false
        }
    }
    private var mTimePicker1: TimePicker?=null
    private fun initTimePicker1() {
        // The duration picker reports a formatted string that is written straight into
        // tvMeetingDuration; handTimeLong later parses that text back into minutes.
        mTimePicker1=TimePicker.Builder(this,TimePicker.TYPE_DURATION).setNeedIgnoreYear(false)
                .setStrTimeListener(object :TimePicker.OnStrTimeSelectListener{
                    override fun onTimeSelect(picker: TimePicker?, s: String?) {
                        findViewById<TextView>(R.id.tvMeetingDuration).text=s
                    }
                }).create()
        val dialog = mTimePicker1?.dialog()
        if (dialog is DefaultPickerDialog) {
            val btnCancel = dialog.btnCancel as TextView
            btnCancel.text = getString(R.string.tip_choose_duration)
        }
    }
    /**
     * Parses the duration text into meetingDuration and returns whether it is at least 15 minutes.
     * For example, "1小时 30分钟" splits into "1小时" and "30分钟", giving 1*60+30 = 90, so it passes;
     * "0小时 10分钟" gives 10 and shows the prompt toast. An empty text shows the same toast and
     * returns false.
     */
    private fun handTimeLong():Boolean{

            val durationText = findViewById<TextView>(R.id.tvMeetingDuration).text.toString()

            val dura = durationText.trim { it <= ' ' }
            if(dura.isNotEmpty()){
                // The text must contain a single space between the hours part and the minutes
                // part, because split[0] and split[1] are read directly.
                var split = dura.split(" ".toRegex()).toTypedArray()
               meetingDuration = split[0].replace("小时","").toInt()*60+split[1].replace("分钟","").toInt()
                return if(meetingDuration>=15) true else {
                    Toast.makeText(this, "请选择时长", Toast.LENGTH_SHORT).show()
                    false
                }
            }
        Toast.makeText(this, "请选择时长", Toast.LENGTH_SHORT).show()
        return false
    }
    override fun onTimeSelect(picker: TimePicker?, date: Date?) {
        // A null date counts as time 0 and is rejected like any past time, leaving startTime
        // unchanged.
        if ((date?.time ?: 0L) < System.currentTimeMillis()) {
            Toast.makeText(this,getString(R.string.tip_cant_choose_lasttime), Toast.LENGTH_SHORT).show()
        } else {
            startTime = date?.time ?: System.currentTimeMillis()
            findViewById<TextView>(R.id.tv_start_time).text = XjdDateUtil.sdfMDHM.format(startTime)
        }
    }


    /**
     * Loads meeting ranges once. The observer opens the dialog whenever the data arrives, and the
     * chosen text goes into tvBookMeetingRange, which doBookMeeting sends as jdMeetingType.
     */
    private fun doReqMeetingType() {
        fun showDialog(strLst:ArrayList<String>){
            DonBottomDialog(this)
                .setData((strLst?:arrayListOf()).toTypedArray())
                .setOnclickListener { text -> findViewById<TextView>(R.id.tvBookMeetingRange).text = text }
        }
        // The request is made only on the first tap, and its observer opens the dialog once the
        // data arrives. Later taps reuse the value already held by the LiveData, and do nothing
        // while there is none.
        if(meetingTypeLV==null){
            meetingTypeLV=mViewModel.doReqMeetingType()
            meetingTypeLV?.observe(this, Observer {
                if(it!=null){
                    showDialog(it)
                }
            })
        }else{
            meetingTypeLV?.value?.let { showDialog(it) }
        }
    }
    /**
     * Same lazy-load pattern as doReqMeetingType, but for platforms. The chosen label lands in
     * tvBookMeetingPlatform and is later mapped by convertPlatform.
     */
    private fun doReqPlatform() {
        fun showDialog(strLst:ArrayList<String>){
            DonBottomDialog(this)
                .setData((strLst?:arrayListOf()).toTypedArray())
                .setOnclickListener { text -> findViewById<TextView>(R.id.tvBookMeetingPlatform).text = text }
        }
        if(platformLv==null){
            platformLv=mViewModel.doReqPlatform()
            platformLv?.observe(this, Observer {
                if(it!=null){
                    showDialog(it)
                }
            })
        }else{
            platformLv?.value?.let { showDialog(it) }
        }
    }
    private fun convertPlatform(pl:String){
        // Only an exact match with the first entry of R.array.platform yields HUAWEI; any other
        // label, including an unexpected one, yields TENCENT.
        if(pl==resources.getStringArray(R.array.platform)[0]){
            platformServer="HUAWEI"
        }else{
            platformServer="TENCENT"
        }
    }
    /**
     * Checks the duration first, then the platform, subject, range, reviewer and start time in
     * that order; the first failure shows one toast and nothing is sent.
     */
    private fun doBookMeeting(){
        if(handTimeLong()){
            // Invitees come from the shared ContactSelectData selection, joined by the view model,
            // rather than from attendsLst.
            val userIds = mViewModel.commaSplitList(ContactSelectData.selectData)
            val mediaType=if(isVideo) 1 else 0
            val microphone=if(isOpenmicrophone) 1 else 0
            val camera=if(isOpenCamera) 1 else 0
            val autoRecord=if(isOpenautoRecord) 1 else 0
            val subjectTmp=findViewById<EditText>(R.id.etBookMeetingSubject).text.toString().trim()
            // Falls back to an empty host only if chairMan was never set, which onInit normally
            // prevents.
            val hosts=if(this::chairMan.isInitialized) chairMan.id else ""
            val platformTmp=findViewById<TextView>(R.id.tvBookMeetingPlatform).text.toString()
            val jdMeetingType=findViewById<TextView>(R.id.tvBookMeetingRange).text.toString()
            if(TextUtils.isEmpty(platformTmp)){
                Toast.makeText(this, getString(R.string.tip_choose)+getString(R.string.meeting_platform), Toast.LENGTH_SHORT).show()
            }else if(TextUtils.isEmpty(subjectTmp)){
                Toast.makeText(this, getString(R.string.tip_input_subject), Toast.LENGTH_SHORT).show()
            }else if(TextUtils.isEmpty(jdMeetingType)){
                Toast.makeText(this, getString(R.string.choose_meeting_type), Toast.LENGTH_SHORT).show()
            }else if(reviewerMan==null){
                Toast.makeText(this, getString(R.string.tip_choose_review), Toast.LENGTH_SHORT).show()
            }else if(startTime<System.currentTimeMillis()){
                Toast.makeText(this, "会议开始时间不能小于当前时间", Toast.LENGTH_SHORT).show()
            }else{
                convertPlatform(platformTmp)
                val map=HashMap<String, Any?>()

                map["platform"]=platformServer  //会议平台 HUAWEI|TENCENT

                map["userId"]=UserInfoBean.userId
                map["subject"]=subjectTmp
                map["type"]="0"
                map["hosts"]=hosts
                // The reviewer is identified by its zgh field, while hosts uses the chairman's id.
                map["reviewer"]=reviewerMan?.zgh
                map["invitees"]=userIds
                // Both times are sent in whole seconds; for example, 90000 ms becomes 90. The end
                // is derived from startTime and the parsed meetingDuration.
                map["startTime"]=startTime/1000
                map["endTime"]=XjdDateUtil.startTimePlusMinute(startTime,meetingDuration)/1000
                map["meetingType"]="0"
                map["mediaTypes"]=mediaType
                map["meetingLanguage"]="zh_CN"
                map["microphone"]=microphone
                map["camera"]=camera
                map["autoRecord"]=autoRecord
                map["timeZone"]=56
                map["jdMeetingType"]=jdMeetingType
                // On success, the shared selection is cleared and the reply data is put on this
                // activity's own launching intent as "bookResult". That intent is then returned
                // with RESULT_BOOK before finishing. On failure the server message is shown and
                // the form stays open.
                mViewModel.doReqBookMeeting(map).observe(this, Observer {
                    if(it!=null&&it.success){
                        ContactSelectData.clearData()
                        Toast.makeText(this@PreviewMeetingActivity,getString(R.string.toast_todo_handler), Toast.LENGTH_SHORT).show()
                        val intent=intent
                        intent.putExtra("bookResult",it.data)
                        setResult(RESULT_BOOK,intent)
                        finish()
                    }else{
                        Toast.makeText(this, it?.msg.toString(), Toast.LENGTH_SHORT).show()
                    }
                })

            }

        }
    }

    /**
     * Leaving with back also clears the shared selection, so the next booking starts without these
     * picks.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ContactSelectData.clearData()
    }
}
