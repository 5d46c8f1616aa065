/*
 * Tests booking for review on PreviewMeetingActivity, the DonBottomDialog choice sheets, and
 * editing an existing meeting on EditMeetingActivity, all against TestEnv.server. sheet() waits
 * for the newest bottom sheet. answer() clicks a row, captures the activity it starts for a
 * result, and feeds back a chosen result code with Teacher lists. The pick/at helpers from the
 * contact tests stand for picker selections and their epoch-millisecond times, so displayed and
 * stored times can be compared exactly.
 */
package com.valnoria.view.preview

import com.valnoria.AppTest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.entity.Teacher
import com.valnoria.network.RetrofitHelp
import com.valnoria.utils.XjdDateUtil
import com.valnoria.view.contact.AttendActivity
import com.valnoria.view.contact.ContactActivity
import com.valnoria.view.contact.ContactSelectData
import com.valnoria.view.contact.at
import com.valnoria.view.contact.click
import com.valnoria.view.contact.launch
import com.valnoria.view.contact.names
import com.valnoria.view.contact.pick
import com.valnoria.view.contact.row
import com.valnoria.view.contact.text
import com.valnoria.view.contact.texts
import com.valnoria.view.contact.toast
import com.valnoria.view.contact.v
import com.valnoria.view.widgets.DonBottomDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Signed in as 300102, whose meetings waiting for review appear in no other staff's lists. */
@RunWith(RobolectricTestRunner::class)
class BookMeetingTest : AppTest() {
    /**
     * TestEnv.server is evaluated before sign-in, so it is set up first.
     */
    @Before fun signIn() { TestEnv.server; TestEnv.signIn("300102") }

    private fun sheet(): RecyclerView {
        // Sheets open asynchronously; the wait also requires the newest dialog to be a
        // BottomSheetDialog that is showing, not a closed earlier one.
        TestEnv.idle { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById(R.id.rvBottom)!!
    }

    /**
     * Each extra is put as a serializable Teacher list under its key, the form the screens read
     * their selections from. The started intent is returned so callers can check where it pointed
     * and which flags it carried.
     */
    private fun Activity.answer(from: Int, code: Int, vararg extra: Pair<String, ArrayList<Teacher>>): Intent {
        click(from)
        val sent = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(sent, code, Intent().apply { extra.forEach { putExtra(it.first, it.second) } })
        return sent
    }

    /**
     * The teacher's zgh and id are both set to the same value.
     */
    private fun t(zgh: String, name: String) = Teacher(zgh = zgh, id = zgh, name = name)

    /**
     * Submitting too early shows one toast per missing field, in a fixed order: duration,
     * platform, subject, meeting type, reviewer. Once everything is filled in, the screen finishes
     * with result code 17.
     */
    @Test fun bookForReviewChecksEachFieldThenReturns17() {
        val act = launch<PreviewMeetingActivity>()
        val book = { act.click(R.id.btnBookMeeting); toast() }
        assertEquals("请选择时长", book())
        // Duration picker columns are hours and minutes: (1, 30) is shown as 1 hour 30 minutes and
        // stored as a 90-minute span.
        act.click(R.id.llMeetingDuration); pick(1, 30)
        assertEquals("1小时 30分钟", act.text(R.id.tvMeetingDuration))
        assertEquals("请选择会议平台", book())
        act.click(R.id.llBookMeetingPlatform)
        assertEquals(listOf("华为云会议", "腾讯会议"), sheet().texts(R.id.adaBottomTV))
        // Row 0 of the platform sheet is the HUAWEI platform, stored below as "HUAWEI".
        sheet().row(0).performClick()
        assertEquals("华为云会议", act.text(R.id.tvBookMeetingPlatform))
        assertEquals("请输入会议主题", book())
        act.v<EditText>(R.id.etBookMeetingSubject).setText("课题组会议")
        assertEquals("请选择会议类型", book())
        act.click(R.id.llBookMeetingRange)
        assertEquals(listOf("全校会议", "部门会议", "领导会议", "教学研讨", "其他"), sheet().texts(R.id.adaBottomTV))
        // Row 3 is "教学研讨"; the chosen label itself is stored as jdMeetingType.
        sheet().row(3).performClick()
        assertEquals("请选择审核人", book())
        // The reviewer comes back under "resultReviewer" with code 16, and its name is shown on
        // the row.
        val toReviewer = act.answer(R.id.llMeetingReviewer, 16, "resultReviewer" to arrayListOf(t("100201", "李明")))
        assertEquals(ContactActivity::class.java.name, toReviewer.component!!.className)
        assertTrue(toReviewer.getBooleanExtra("isReviewer", false))
        assertEquals("李明", act.text(R.id.tvMeetingReviewer))

        act.click(R.id.ll_startTime); pick(0, 0, 0)
        assertEquals("不能选择已经过去的时间", toast())
        // The minute column steps by 15: index 2 becomes 30 minutes, just as index 1 becomes 15 in
        // the edit test.
        act.click(R.id.ll_startTime); pick(2, 9, 2)
        val start = at(2, 9, 30)
        assertEquals(XjdDateUtil.sdfMDHM.format(start), act.text(R.id.tv_start_time))
        // The chairman picker is told it is choosing a chairman and gets the current attendees,
        // which are a single name at this point. The chosen chairman comes back under
        // "resultAttend".
        val toChair = act.answer(R.id.llMeetingChairman, 16, "resultAttend" to arrayListOf(t("100202", "黄丽")))
        assertTrue(toChair.getBooleanExtra("isChairMan", false))
        assertEquals(listOf("吴强"), names(toChair.getSerializableExtra("attendLst")))
        assertEquals("黄丽", act.text(R.id.tvMeetingChairman))
        // The attendee screen result carries the whole shared selection, with one extra teacher
        // added, under "attendLstResult".
        ContactSelectData.addData(t("100102", "赵磊"))
        val toAttend = act.answer(R.id.llMeetingAttend, Activity.RESULT_OK, "attendLstResult" to ArrayList(ContactSelectData.selectData))
        assertEquals(AttendActivity::class.java.name, toAttend.component!!.className)
        assertEquals("3人", act.text(R.id.tvMeetingAttend))
        // Choosing audio hides the camera row; turning the microphone on is what gives microphone
        // 1 and camera 0 in storage.
        act.click(R.id.rbMediaAudio)
        assertEquals(View.GONE, act.v<View>(R.id.llMeetingCamera).visibility)
        act.click(R.id.btnMeetingMicro)

        book()
        TestEnv.idle { act.isFinishing }
        assertEquals(17, shadowOf(act).resultCode)
        assertTrue(shadowOf(act).resultIntent.hasExtra("bookResult"))
        assertEquals("预约成功，请等待审核", toast())
        val m = TestEnv.server.meetings.single { it.subject == "课题组会议" }
        // Stored with audit status 0, type 0 and platform HUAWEI; hosts is the chairman, invitees
        // are the chairman then the added teacher, and audio is mediaTypes 0.
        assertEquals(listOf("0", "0", "HUAWEI", "100202", "100202,100102", "0", "1", "0", "教学研讨"),
            listOf("${m.auditStatus}", "${m.type}", m.platform, m.hosts, m.invitees, "${m.mediaTypes}", "${m.microphone}", "${m.camera}", m.jdMeetingType))
        assertEquals(listOf(start, start + 90 * 60_000), listOf(m.startMs, m.endMs))
        // After booking, the shared selection is back to a single entry.
        assertEquals(1, ContactSelectData.selectData.size)
    }

    /**
     * Tapping a row twice before its sheet appears must still end in a sheet listing that row's
     * choices once.
     */
    @Test fun listRowsTappedAgainBeforeTheAnswerOpenOneSheetEach() {
        val act = launch<PreviewMeetingActivity>()
        act.click(R.id.llBookMeetingRange); act.click(R.id.llBookMeetingRange)
        assertEquals(listOf("全校会议", "部门会议", "领导会议", "教学研讨", "其他"), sheet().texts(R.id.adaBottomTV))
        act.click(R.id.llBookMeetingPlatform); act.click(R.id.llBookMeetingPlatform)
        // The newest dialog may still be the range sheet for a moment, so the wait is for a
        // two-item list.
        TestEnv.idle { sheet().texts(R.id.adaBottomTV).size == 2 }
        assertEquals(listOf("华为云会议", "腾讯会议"), sheet().texts(R.id.adaBottomTV))
        // A second setData on the same dialog replaces the first list instead of appending to it.
        DonBottomDialog(act).setData(arrayOf("甲")).setData(arrayOf("乙", "丙"))
        assertEquals(listOf("乙", "丙"), sheet().texts(R.id.adaBottomTV))
    }

    /**
     * The meeting is booked directly through the service, with times in epoch seconds (at() gives
     * milliseconds, hence /1000). It is then opened for editing, changed, and saved under the same
     * id.
     */
    @Test fun editReplacesTheMeetingOnTheServer() {
        val service = RetrofitHelp.create()
        val id = runBlocking {
            service.bookMeeting(hashMapOf("platform" to "TENCENT", "subject" to "待修改会议", "type" to "0", "reviewer" to "100201",
                "startTime" to at(1, 14, 0) / 1000, "endTime" to at(1, 15, 30) / 1000, "mediaTypes" to 0, "microphone" to 1, "jdMeetingType" to "其他"))
        }.data!!.meetingId
        val meeting = runBlocking { service.meetingDetailById(id) }.data!!
        val act = launch<EditMeetingActivity>("meetingDetail" to meeting)
        // substring(5) drops the first five characters of startTime for the start-time label; the
        // 90-minute span is shown as 1 hour 30 minutes, and no invitees gives "0人".
        assertEquals(listOf("腾讯会议", "待修改会议", "1小时 30分钟", meeting.startTime.substring(5), "吴强", "0人"),
            listOf(R.id.tvEditMeetingPlatform, R.id.tvEditMeetingSubject, R.id.tvMeetingDuration, R.id.tv_start_time, R.id.tvMeetingChairman, R.id.tvMeetingAttend).map { act.text(it) })
        // mediaTypes 0 checks the audio radio button, and microphone 1 turns the switch on.
        assertTrue(act.v<RadioButton>(R.id.rbAudio).isChecked && act.v<SwitchCompat>(R.id.btnMeetingMicro).isChecked)

        act.click(R.id.llEditMeetingSubject)
        val input = ShadowDialog.getLatestDialog() as MaterialDialog
        input.getInputField().setText("改期后的课题会")
        input.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("改期后的课题会", act.text(R.id.tvEditMeetingSubject))
        act.click(R.id.llEditMeetingPlatform)
        sheet().row(0).performClick()
        assertEquals("华为云会议", act.text(R.id.tvEditMeetingPlatform))
        act.click(R.id.ll_startTime); pick(3, 16, 1)
        val start = at(3, 16, 15)
        assertEquals(XjdDateUtil.sdfMDHM.format(start), act.text(R.id.tv_start_time))
        // A 10-minute duration leaves the save refused with the same toast as no duration at all;
        // 45 minutes is then accepted.
        act.click(R.id.llMeetingDuration); pick(0, 10)
        act.click(R.id.btnEditMeeting)
        assertEquals("请选择时长", toast())
        act.click(R.id.llMeetingDuration); pick(0, 45)
        // The returned list holds the signed-in teacher and one other, and it shows as "2人". Only
        // the other teacher is stored in invitees below.
        act.answer(R.id.llMeetingAttend, Activity.RESULT_OK, "attendLstResult" to arrayListOf(ContactSelectData.ownTeacher, t("100202", "黄丽")))
        assertEquals("2人", act.text(R.id.tvMeetingAttend))
        val toChair = act.answer(R.id.llMeetingChairman, 16, "resultAttend" to arrayListOf(t("100102", "赵磊")))
        assertTrue(toChair.getBooleanExtra("isChairMan", false))
        assertEquals("赵磊", act.text(R.id.tvMeetingChairman))

        act.click(R.id.btnEditMeeting)
        TestEnv.idle { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        val m = TestEnv.server.meetings.single { it.meetingId == id }
        // The meeting code is kept from before the edit, and the meeting stays audio.
        assertEquals(listOf("改期后的课题会", "HUAWEI", "100102", "100202", meeting.meetingCode, "0"),
            listOf(m.subject, m.platform, m.hosts, m.invitees, m.meetingCode, "${m.mediaTypes}"))
        assertEquals(listOf(start, start + 45 * 60_000), listOf(m.startMs, m.endMs))
        // The old subject is gone from the server: the edit changed the meeting under its existing
        // id and left no copy.
        assertFalse(TestEnv.server.meetings.any { it.subject == "待修改会议" })
    }
}
