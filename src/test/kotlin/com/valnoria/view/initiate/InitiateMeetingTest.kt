/*
 * Drives one quick-meeting flow end to end as 100201. The test opens the initiate screen from
 * MainActivity, adds an attendee through the shared ContactSelectData selection and a faked
 * activity result, and picks a start time with the shared pick/at helpers. It then checks the
 * subject, submits, and checks both the meeting stored by TestEnv.server and that the home list
 * reloads to show it.
 */
package com.valnoria.view.initiate

import com.valnoria.AppTest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valnoria.MainActivity
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.adapter.MeetingLstMultiEntity
import com.valnoria.entity.Teacher
import com.valnoria.utils.XjdDateUtil
import com.valnoria.view.contact.AttendActivity
import com.valnoria.view.contact.at
import com.valnoria.view.contact.ContactSelectData
import com.valnoria.view.contact.click
import com.valnoria.view.contact.launch
import com.valnoria.view.contact.pick
import com.valnoria.view.contact.text
import com.valnoria.view.contact.v
import com.valnoria.view.contact.toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitiateMeetingTest : AppTest() {
    /**
     * TestEnv.server is evaluated before sign-in, so it is set up before anything reaches it.
     */
    @Before fun signIn() { TestEnv.server; TestEnv.signIn("100201") }

    /**
     * The adapter's item type is erased at runtime, hence the unchecked cast; header rows have no
     * meetingLstItem and are dropped.
     */
    @Suppress("UNCHECKED_CAST")
    private fun subjects(rv: RecyclerView) =
        (rv.adapter as BaseQuickAdapter<MeetingLstMultiEntity, *>).data.mapNotNull { it.meetingLstItem?.subject }

    @Test fun leaderBooksQuickMeetingAndHomeRefreshes() {
        val main = launch<MainActivity>()
        val home = main.v<RecyclerView>(R.id.rvMeetingLst)
        // The home list must have loaded first, so the later wait can only be satisfied by the
        // reload that follows booking.
        TestEnv.idle { home.adapter!!.itemCount > 0 }
        main.click(R.id.llInitiateMeeting)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(InitiateMeetingActivity::class.java.name, started.component!!.className)
        val act = Robolectric.buildActivity(InitiateMeetingActivity::class.java, started).setup().get()
        act.click(R.id.llMeetingAttend)
        val toAttend = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(AttendActivity::class.java.name, toAttend.component!!.className)
        // Adds one teacher to the shared selection before the attendee screen "returns"; the
        // RESULT_OK intent carries nothing, so the initiate screen must read the count from
        // ContactSelectData.
        ContactSelectData.addData(Teacher(zgh = "100202", id = "100202", name = "黄丽"))
        shadowOf(act).receiveResult(toAttend, Activity.RESULT_OK, Intent())
        assertEquals("2人", act.text(R.id.tvMeetingAttend))

        act.click(R.id.ll_startTime)
        // Picking the first entry of each column is expected to be in the past, and it is refused
        // with a toast.
        pick(0, 0, 0)
        assertEquals("不能选择已经过去的时间", toast())
        act.click(R.id.ll_startTime)
        pick(1, 10, 0)
        // at() gives the epoch milliseconds that the same picker selection stands for, so display
        // and storage can be compared exactly.
        val start = at(1, 10, 0)
        assertEquals(XjdDateUtil.sdfMDHM.format(start), act.text(R.id.tv_start_time))
        val subject = act.v<EditText>(R.id.tvInitiateMeetingSubject)
        // The default subject is the start date in sdfMDChar form plus a fixed suffix.
        assertEquals("${XjdDateUtil.sdfMDChar.format(start)}专题工作会议", subject.text.toString())

        // A subject of only a space is rejected like an empty one.
        subject.setText(" ")
        act.click(R.id.btnInitiateMeeting)
        assertEquals("请输入会议主题", toast())
        subject.setText("快速校务会")
        act.click(R.id.btnInitiateMeeting)
        TestEnv.idle { act.isFinishing }
        val m = TestEnv.server.meetings.single { it.subject == "快速校务会" }
        // A quick meeting is stored with type 1 and audit status 1 on TENCENT. Hosts is the
        // signed-in user and invitees is only the added teacher.
        assertEquals(listOf("1", "1", "TENCENT", "100201", "100202"), listOf("${m.type}", "${m.auditStatus}", m.platform, m.hosts, m.invitees))
        // A quick meeting lasts exactly one hour: 3 600 000 ms after the start.
        assertEquals(listOf(start, start + 3_600_000), listOf(m.startMs, m.endMs))
        // After booking, the shared selection is back to a single entry, though it held two when
        // the attendee count was shown.
        assertEquals(1, ContactSelectData.selectData.size)
        TestEnv.idle { "快速校务会" in subjects(home) }
        assertTrue("快速校务会" in subjects(home))
    }
}
