/*
 * Tests the meeting list on MainActivity's home tab against the test server. It covers date
 * headers and rows, platform and type icons, the join button, the entries shown to leaders and to
 * other staff, refresh, cancelling from the detail screen, and a revoked token. home signs a staff
 * member in, starts MainActivity and waits for the first load. The tall screen qualifier lets
 * every row be bound for lookup, and each test ends by destroying its activities and restoring the
 * time zone.
 */
package com.valnoria.view.fragment

import com.valnoria.AppTest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.wemeet.sdk.WemeetSDK
import com.valnoria.MainActivity
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.adapter.MeetingLstAdapter
import com.valnoria.adapter.MeetingLstMultiEntity
import com.valnoria.entity.Auth
import com.valnoria.entity.Meeting
import com.valnoria.network.RetrofitHelp
import com.valnoria.utils.SpUtils
import com.valnoria.view.initiate.InitiateMeetingActivity
import com.valnoria.view.initiate.TodoReviewActivity
import com.valnoria.view.join.JoinMeetingActivity
import com.valnoria.view.preview.MeetingDetailActivity
import com.valnoria.view.preview.PreviewMeetingActivity
import com.valnoria.view.start.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.TimeZone

/** The home list, as MainActivity shows it; the devices it serves keep China's time (GMT+8), as the server does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HomeTest : AppTest() {
    /**
     * Saved before setUp changes it, so tearDown can put it back.
     */
    private val zone = TimeZone.getDefault()
    private val opened = mutableListOf<ActivityController<*>>()

    @Before fun setUp() {
        // Set before any activity starts, so the dates the screen formats and the header days the
        // test compares use one offset.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"))
        TestEnv.server
    }

    @After fun tearDown() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        TimeZone.setDefault(zone)
    }

    private fun home(staff: String): Pair<MainActivity, RecyclerView> {
        TestEnv.signIn(staff)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
        val rv = c.get().window.decorView.f<RecyclerView>(R.id.rvMeetingLst)
        // Waits until the first load lands, as either rows or the adapter's empty view, since a
        // user with no meetings never gets rows.
        TestEnv.idle { rows(rv).isNotEmpty() || (rv.adapter as MeetingLstAdapter).hasEmptyView() }
        return c.get() to rv
    }

    private inline fun <reified T : View> View.f(id: Int): T = findViewById<T>(id)!!
    private fun rows(rv: RecyclerView) = (rv.adapter as MeetingLstAdapter).data
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    /**
     * Settles pending layout first, then finds the row by meeting id. indexOfFirst gives -1 for an
     * unknown id, which finds no holder and fails on !!.
     */
    private fun row(rv: RecyclerView, id: String): View {
        settle()
        return rv.findViewHolderForAdapterPosition(rows(rv).indexOfFirst { it.meetingLstItem?.meetingId == id })!!.itemView
    }
    /**
     * Compares the resource id the image was loaded from, not the bitmap.
     */
    private fun icon(v: View, id: Int) = shadowOf(v.f<ImageView>(id).drawable).createdFromResId
    /**
     * Collects the text of every TextView under v, depth first and in child order.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    @Test fun upcomingMeetingsUnderDateHeadersWithIconsAndJoinToday() {
        Auth.tencent = null
        val (_, rv) = home("200101")
        val rows = rows(rv)
        var day = ""
        // Type 0 is a date header and type 1 a meeting. Every meeting must start on the date of
        // the header above it.
        rows.forEach { if (it.itemType == 0) day = it.meetingTime!!.substringBefore(' ') else assertEquals(day, it.meetingLstItem!!.startTime.substringBefore(' ')) }
        assertEquals(0, rows.first().itemType)
        assertEquals(1, rows.last().itemType)
        // The list opens with a header, ends with a meeting, and never shows a header with no
        // meetings under it.
        assertTrue(rows.zipWithNext().none { it.first.itemType == 0 && it.second.itemType == 0 })
        val ids = rows.mapNotNull { it.meetingLstItem?.meetingId }
        assertTrue(ids.containsAll(listOf("8100000003", "8100000004", "8100000005")))
        settle()
        assertEquals(rows[0].meetingTime, rv.findViewHolderForAdapterPosition(0)!!.itemView.f<TextView>(R.id.adaTvMeetingDate).text)
        val today = row(rv, "8100000003")
        assertEquals("专题工作会议", today.f<TextView>(R.id.adaTVMeetingName).text)
        assertEquals(listOf(R.mipmap.ic_tencent, R.mipmap.ic_video), listOf(icon(today, R.id.adaIvPlatform), icon(today, R.id.adaIVMeetingType)))
        // Only today's meeting offers the join button.
        assertEquals(View.VISIBLE, today.f<View>(R.id.adaBtnJoinMeeting).visibility)
        val tomorrow = row(rv, "8100000004")
        assertEquals(R.mipmap.ic_huawei, icon(tomorrow, R.id.adaIvPlatform))
        assertNotEquals(View.VISIBLE, tomorrow.f<View>(R.id.adaBtnJoinMeeting).visibility)
        assertEquals(R.mipmap.ic_voice, icon(row(rv, "8100000005"), R.id.adaIVMeetingType))

        val sdk = WemeetSDK.getInstance().apply { currentMeetingCode = null }
        today.f<View>(R.id.adaBtnJoinMeeting).performClick()
        // Joins through the Tencent fake and checks that it got the meeting code and the signed-in
        // user's name.
        repeat(3) { TestEnv.idle { sdk.currentMeetingCode != null } }
        assertEquals("810000003", sdk.currentMeetingCode)
        assertEquals("张伟", sdk.lastJoinParams.nickName)
    }

    @Test fun entriesFollowTheLeaderFlagAndAnEmptyListSaysSo() {
        val (boss, _) = home("100101")
        val v = boss.window.decorView
        // A leader sees only the initiate entry, while other staff get preview and history
        // instead; each entry opens its own screen.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
            listOf(R.id.llInitiateMeeting, R.id.llPreviewMeeting, R.id.tvHistoryMeeting).map { v.f<View>(it).visibility })
        mapOf(R.id.llInitiateMeeting to InitiateMeetingActivity::class.java, R.id.llJoinMeeting to JoinMeetingActivity::class.java).forEach { (id, cls) ->
            v.f<View>(id).performClick()
            assertEquals(cls.name, shadowOf(boss).nextStartedActivity.component!!.className)
        }
        val (staff, rv) = home("200202")
        val w = staff.window.decorView
        assertEquals(View.GONE, w.f<View>(R.id.llInitiateMeeting).visibility)
        mapOf(R.id.llPreviewMeeting to PreviewMeetingActivity::class.java, R.id.tvHistoryMeeting to TodoReviewActivity::class.java).forEach { (id, cls) ->
            w.f<View>(id).performClick()
            assertEquals(cls.name, shadowOf(staff).nextStartedActivity.component!!.className)
        }
        settle()
        assertTrue(rows(rv).isEmpty())
        // An empty list shows only the empty view's text.
        assertEquals(listOf("暂无数据"), texts(rv))
    }

    @Test fun refreshShowsANewMeetingAndItsCancelDropsItWithItsHeader() {
        val (main, rv) = home("200101")
        // Takes the seconds since the epoch, floors them to the hour, then adds 41 days; for
        // example, 7,205 seconds become 7,200. The booking counts in seconds, so the meeting runs
        // 1800 seconds, half an hour.
        val start = System.currentTimeMillis() / 1000 / 3600 * 3600 + 41 * 86400L
        val booked = runBlocking {
            RetrofitHelp.create().bookMeeting(hashMapOf("platform" to "HUAWEI", "subject" to "临时加会", "type" to "1",
                "hosts" to "200101", "invitees" to "200102", "startTime" to start, "endTime" to start + 1800))
        }.data!!.meetingId
        // A meeting booked straight through the server appears on the screen only after a refresh.
        assertTrue(rows(rv).none { it.meetingLstItem?.meetingId == booked })
        main.window.decorView.f<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
        TestEnv.idle { rows(rv).any { it.meetingLstItem?.meetingId == booked } }
        val at = rows(rv).indexOfFirst { it.meetingLstItem?.meetingId == booked }
        // Its own date header sits right before it.
        assertEquals(0, rows(rv)[at - 1].itemType)

        row(rv, booked).performClick()
        val sent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(booked, (sent.getSerializableExtra("meetingDetail") as Meeting).meetingId)
        val detail = Robolectric.buildActivity(MeetingDetailActivity::class.java, sent).setup().also { opened += it }.get()
        detail.window.decorView.f<View>(R.id.ivMenu).performClick()
        shadowOf(detail.application).latestPopupWindow.contentView.f<View>(R.id.btnCancel).performClick()
        TestEnv.idle { detail.isFinishing }
        assertTrue(TestEnv.server.meetings.none { it.meetingId == booked })
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // Keeps the header object, so the check after the result can tell by identity that this
        // very header is gone along with its only meeting.
        val header = rows(rv)[at - 1]
        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, shadowOf(detail).resultIntent)
        assertFalse(rows(rv).any { it === header || it.meetingLstItem?.meetingId == booked })
    }

    @Test fun aCancelResultDropsTheMeetingAndOnlyAHeaderLeftEmpty() {
        val (main, rv) = home("200101")
        val m = rows(rv).first { it.itemType == 1 }.meetingLstItem!!
        fun h(t: String) = MeetingLstMultiEntity().apply { meetingTime = t }
        fun r(id: String) = MeetingLstMultiEntity().apply { itemType = 1; meetingLstItem = m.copy(meetingId = id) }
        (rv.adapter as MeetingLstAdapter).setList(listOf(h("A"), r("a"), h("B"), r("b1"), r("b2"), h("C"), r("c")))
        fun shown() = rows(rv).map { it.meetingTime ?: it.meetingLstItem!!.meetingId }
        fun cancel(id: String, done: Boolean = true): List<String> {
            row(rv, id).performClick()
            val sent = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(id, (sent.getSerializableExtra("meetingDetail") as Meeting).meetingId)
            // The detail screen's result carries cancelMeeting; false leaves the list as it was.
            shadowOf(main).receiveResult(sent, Activity.RESULT_OK, Intent().putExtra("cancelMeeting", done))
            return shown()
        }
        assertEquals(listOf("A", "a", "B", "b1", "b2", "C", "c"), cancel("b1", false))
        // Removing a meeting also removes its header when it was the group's only meeting.
        // Cancelling a takes A with it, b1 leaves B because b2 remains, and removing b2 empties
        // the list so the empty view shows.
        assertEquals(listOf("B", "b1", "b2", "C", "c"), cancel("a"))
        assertEquals(listOf("B", "b2", "C", "c"), cancel("b1"))
        assertEquals(listOf("B", "b2"), cancel("c"))
        assertEquals(emptyList<String>(), cancel("b2"))
        settle()
        assertEquals(listOf("暂无数据"), texts(rv))
    }

    @Test fun aRevokedSignInSendsTheUserToSignInOnTheNextTokenCheck() {
        val (main, _) = home("200101")
        SpUtils.put("xToken", "revoked")
        val deadline = System.currentTimeMillis() + 15000
        // Polls until MainActivity finishes or 15 seconds of wall-clock time pass, settling the
        // main looper and sleeping between tries.
        while (!main.isFinishing && System.currentTimeMillis() < deadline) { settle(); Thread.sleep(100) }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
