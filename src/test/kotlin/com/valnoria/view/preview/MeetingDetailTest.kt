/*
 * Tests MeetingDetailActivity against TestEnv.server as 200101. It checks the labels shown for a
 * freshly booked meeting, the attendee screen, joining as host through the HWMSdk open API, the
 * popup menu's share, edit and cancel items, and a TENCENT join with no meeting code. detail()
 * opens the screen with a Meeting fetched from the server as a serializable extra. The booked
 * meeting is cancelled with platform HUAWEI in tearDown, after every opened screen has been
 * destroyed.
 */
package com.valnoria.view.preview

import com.valnoria.AppTest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.huawei.cloudlink.openapi.HWMSdk
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.entity.Auth
import com.valnoria.entity.Meeting
import com.valnoria.entity.Teacher
import com.valnoria.network.RetrofitHelp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeetingDetailTest : AppTest() {
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Set only by the test that books a meeting; tearDown cancels it, and null means there is
     * nothing to cancel.
     */
    private var booked: String? = null

    @Before fun setUp() = TestEnv.signIn("200101")
    @After fun tearDown() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        booked?.let { runBlocking { RetrofitHelp.create().cancelMeeting(it, "HUAWEI") } }
    }

    private fun meeting(id: String) = runBlocking { RetrofitHelp.create().meetingDetailById(id) }.data!!
    private fun detail(m: Meeting) = Robolectric.buildActivity(MeetingDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MeetingDetailActivity::class.java).putExtra("meetingDetail", m))
        .setup().also { opened += it }.get()
    private fun View.t(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id)!!.drawable).createdFromResId
    /**
     * Collects the text of every TextView beneath the view, depth first, so names can be found
     * whatever the row layout.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())
    /**
     * Opens the overflow menu, requires its popup to be showing, then clicks the given item inside
     * the popup.
     */
    private fun menu(a: MeetingDetailActivity, item: Int) {
        a.findViewById<View>(R.id.ivMenu)!!.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(item)!!.performClick()
    }

    @Test fun showsTheMeetingListsItsAttendeesAndJoinsAsHost() {
        // Start in epoch seconds: the current hour plus six days. The end, 5400 s later, is the 90
        // minutes shown as "1小时30分钟".
        val s = System.currentTimeMillis() / 1000 / 3600 * 3600 + 6 * 86400L
        booked = runBlocking {
            RetrofitHelp.create().bookMeeting(hashMapOf("platform" to "HUAWEI", "subject" to "课程评估会", "type" to "1", "hosts" to "200101",
                "invitees" to "200102,200201", "startTime" to s, "endTime" to s + 5400, "mediaTypes" to 1, "jdMeetingType" to "教学研讨"))
        }.data!!.meetingId
        val m = meeting(booked!!)
        val a = detail(m)
        val v = a.window.decorView
        // takeLast(5) keeps only the clock time from the server's start and end strings.
        // mediaTypes 1 is shown as "视频". The two invitees give "2人", and the host name is the
        // signed-in user's.
        assertEquals(listOf("课程评估会", m.startTime.takeLast(5), m.endTime.takeLast(5), "1小时30分钟", "教学研讨", "视频", m.meetingId,
            m.huaweiHostPassword, m.password, "2人", "张伟"),
            listOf(R.id.tvMeetingDetailName, R.id.tvMeetingDetailStartTime, R.id.tvMeetingDetailEndTime, R.id.tvMeetingDuration,
                R.id.tvMeetingRange, R.id.tvMediaType, R.id.tvJoinMeetingId, R.id.tvHostPsw, R.id.tvGuestPsw, R.id.tvMeetingAttend,
                R.id.tvHostName).map { v.t(it) })
        assertEquals(listOf(R.mipmap.ic_huawei, R.mipmap.ic_video), listOf(v.icon(R.id.ivMeetingDetailPlatform), v.icon(R.id.ivMeetingDetailType)))

        v.findViewById<View>(R.id.llMeetingAttend)!!.performClick()
        val next = shadowOf(a).nextStartedActivity
        @Suppress("UNCHECKED_CAST") val attends = next.getSerializableExtra("attends") as ArrayList<Teacher>
        // The attendee extra lists the host first, then the invitees in the order they were
        // booked.
        assertEquals(listOf("200101" to "张伟", "200102" to "刘洋", "200201" to "杨帆"), attends.map { it.zgh to it.name })
        val list = Robolectric.buildActivity(MeetingAttendActivity::class.java, next).setup().also { opened += it }.get()
        assertTrue(texts(list.findViewById(R.id.rvAttendInfo)!!).containsAll(listOf("张伟", "刘洋", "杨帆")))

        // lastJoinParam is cleared so the check below only sees this join.
        val api = HWMSdk.getOpenApi(a.application).apply { lastJoinParam = null }
        v.findViewById<View>(R.id.btnMeeting)!!.performClick()
        with(api.lastJoinParam) {
            // The host joins with huaweiHostPassword rather than the guest password, with camera
            // and microphone both off.
            assertEquals(listOf(m.meetingId, m.huaweiHostPassword, "张伟"), listOf(confId, password, nickname))
            assertFalse(isCameraOn || isMicOn)
        }
        assertEquals(m.meetingId, api.currentConf.confId)
    }

    /**
     * Sharing starts a chooser; the text being shared is the EXTRA_TEXT of the intent wrapped
     * inside it.
     */
    private fun shared(a: MeetingDetailActivity): String {
        menu(a, R.id.btnShare)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test fun menuSharesEditsAndOffersCancelOnlyWhereTheServerAllowsIt() {
        val m = meeting("8100000005")
        val a = detail(m)
        val text = shared(a)
        listOf("${m.userName}邀请您参加交大云会议", "会议主题：${m.subject}", "开始时间：${m.startTime}", "邀请人：${m.userName}",
            "会议号：${m.meetingCode}", "会议密码：${m.password}").forEach { assertTrue(text, it in text) }
        // For a platform other than HUAWEI or TENCENT, the shared meeting-number line must use
        // whatever the detail shows as the join id.
        val elsewhere = detail(m.copy(platform = "OTHER"))
        val shown = elsewhere.findViewById<TextView>(R.id.tvJoinMeetingId)!!.text
        assertTrue("会议号：$shown\n" in shared(elsewhere))

        menu(a, R.id.btnEdit)
        val edit = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(EditMeetingActivity::class.java.name, edit.component!!.className)
        // Edit is started for a result with a Meeting equal to the one shown.
        assertEquals(m, edit.getSerializableExtra("meetingDetail"))

        // The server refuses to cancel this meeting: a failure toast appears, the screen stays
        // open and the meeting is still stored.
        menu(a, R.id.btnCancel)
        TestEnv.idle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("取消失败", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        assertTrue(TestEnv.server.meetings.any { it.meetingId == "8100000005" })

        // With someone else as host, the popup hides cancel but still offers share.
        val other = detail(m.copy(hosts = "300101"))
        other.findViewById<View>(R.id.ivMenu)!!.performClick()
        val bubble = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(View.GONE, bubble.findViewById<View>(R.id.btnCancel)!!.visibility)
        assertEquals(View.VISIBLE, bubble.findViewById<View>(R.id.btnShare)!!.visibility)
    }

    @Test fun tencentJoinWithoutAMeetingNumberToastsAndClosesTheLoading() {
        // The finally block resets Auth.tencent so a later test does not start with it set.
        Auth.tencent = runBlocking { RetrofitHelp.create().authInfo("") }.data!!.tencent // signed in to the SDK at the start
        try {
            // With the meeting code blanked, joining must stop at the toast and hide the loading
            // overlay again.
            val a = detail(meeting("8100000005").copy(meetingCode = ""))
            a.findViewById<View>(R.id.btnMeeting)!!.performClick()
            assertEquals("请输入会议号", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, a.findViewById<View>(R.id.flyLoadingDialog)!!.visibility)
        } finally {
            Auth.tencent = null
        }
    }
}
