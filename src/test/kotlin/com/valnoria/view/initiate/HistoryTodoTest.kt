/*
 * Robolectric tests for the history list and the to-do review list, run as 200101 against
 * TestEnv.server. Each test opens its activity through list(), which waits until the adapter has
 * rows, and reads meeting ids from either adapter's row type through meetingOf(). Meetings booked
 * during a test are recorded in booked so tearDown can cancel them after every opened controller
 * is destroyed. The later checks call setList on the live adapter with hand-built rows, then read
 * icons, colours and day suffixes from the bound row views.
 */
package com.valnoria.view.initiate

import com.valnoria.AppTest
import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.adapter.MeetingLstAdapter
import com.valnoria.adapter.MeetingLstMultiEntity
import com.valnoria.adapter.TodoReviewAdapter
import com.valnoria.adapter.TodoReviewMulti
import com.valnoria.entity.Meeting
import com.valnoria.network.RetrofitHelp
import com.valnoria.view.preview.MeetingDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

/**
 * The tall screen lets more rows be laid out at once; row() needs a bound view holder, and
 * RecyclerView only has those for rows that are on screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HistoryTodoTest : AppTest() {
    /**
     * Every controller built here, including detail screens opened from a list, so that tearDown
     * can take all of them through pause, stop and destroy.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Ids returned by book(); all of them were booked with platform TENCENT, which is the platform
     * tearDown cancels them with.
     */
    private val booked = mutableListOf<String>()

    @Before fun setUp() = TestEnv.signIn("200101")
    @After fun tearDown() {
        // Reversed so a screen opened from a list is destroyed before the list itself; runCatching
        // keeps one failing lifecycle call from skipping the rest and the cancellations below.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        booked.forEach { runBlocking { RetrofitHelp.create().cancelMeeting(it, "TENCENT") } }
    }

    /**
     * Builds and fully sets up the activity, records its controller, then waits until the list has
     * loaded at least one row, because the first fetch completes after setup returns.
     */
    private fun list(cls: Class<out Activity>, rvId: Int): Pair<Activity, RecyclerView> {
        val a = Robolectric.buildActivity(cls).setup().also { opened += it }.get()
        val rv = a.findViewById<RecyclerView>(rvId)!!
        TestEnv.idle { rv.adapter!!.itemCount > 0 }
        return a to rv
    }
    private fun data(rv: RecyclerView): List<Any?> = (rv.adapter as BaseQuickAdapter<*, *>).data
    private fun meetingOf(row: Any?) = (row as? MeetingLstMultiEntity)?.meetingLstItem ?: (row as? TodoReviewMulti)?.meetingLstItem
    /**
     * Ids in adapter order, leaving out rows that carry no meeting.
     */
    private fun ids(rv: RecyclerView) = data(rv).mapNotNull { meetingOf(it)?.meetingId }
    private fun row(rv: RecyclerView, id: String): View {
        // Advancing the main looper by 200 ms lets a pending layout after setList or a refresh
        // run, so the view holder exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // indexOfFirst gives -1 for an id that is not listed; that id, or a row with no bound
        // holder, makes the !! throw here instead of an assertion failing later.
        return rv.findViewHolderForAdapterPosition(data(rv).indexOfFirst { meetingOf(it)?.meetingId == id })!!.itemView
    }
    private fun book(type: String, days: Int): String {
        // Start in epoch seconds: the current time cut down to the whole hour, then moved by whole
        // days. For example, 10:42:17 becomes 10:00:00, and days = -3 subtracts 259200 s. The end
        // is one hour after the start.
        val s = System.currentTimeMillis() / 1000 / 3600 * 3600 + days * 86400L
        // The call blocks until the server answers; data!! makes a failed booking fail the test,
        // and the new id is added to booked at once so it is cancelled even if a later step
        // throws.
        return runBlocking {
            RetrofitHelp.create().bookMeeting(hashMapOf("platform" to "TENCENT", "subject" to "补充议程", "type" to type,
                "hosts" to "200101", "reviewer" to "100101", "startTime" to s, "endTime" to s + 3600))
        }.data!!.meetingId.also { booked += it }
    }
    /** The day suffix of meeting "d" bound as a two-day meeting, then as a same-day one in the same row. */
    private fun suffixes(rv: RecyclerView, m: Meeting, set: (Meeting) -> Unit) = listOf("2026年12月21日 09:00", "2026年12月20日 11:00").map {
        set(m.copy(meetingId = "d", startTime = "2026年12月20日 10:00", endTime = it))
        // Read after each rebind. An end on the next calendar day should give "+1", and an end on
        // the start day should give an empty suffix.
        row(rv, "d").findViewById<TextView>(R.id.adaTvDiffDay)!!.text.toString()
    }
    private fun refreshUntilShown(v: Activity, rv: RecyclerView, id: String) {
        // autoRefresh starts the same reload a pull-down would, so newly booked meetings come from
        // the server instead of the cached list.
        v.findViewById<SmartRefreshLayout>(R.id.smartRefresh)!!.autoRefresh()
        TestEnv.idle { id in ids(rv) }
        // Repeats the wait's condition so a timeout fails here with a clear message instead of at
        // a later lookup.
        assertTrue(id in ids(rv))
    }

    /**
     * Only past meetings belong in the history list. Opening one must mark the detail as history
     * and hide the actions that are only for upcoming meetings.
     */
    @Test fun historyListsPastMeetingsRefreshesAndOpensADetailWithoutMenuOrJoin() {
        val (v, rv) = list(HistoryMeetingActivity::class.java, R.id.rvHistory)
        assertTrue(ids(rv).containsAll(listOf("8100000002", "8100000001")))
        // The first row is a header of item type 0; meeting rows are type 1, as the rows built
        // further down show.
        assertEquals(0, (data(rv).first() as MeetingLstMultiEntity).itemType)
        // A type "1" meeting three days in the past, which must show up in history after a
        // refresh.
        val past = book("1", -3)
        refreshUntilShown(v, rv, past)

        row(rv, "8100000002").performClick()
        // The click is expected to start the detail screen with the flag and the Meeting object
        // read below.
        val next = shadowOf(v).nextStartedActivity
        assertEquals(true, next.getBooleanExtra("isHistory", false))
        assertEquals("8100000002", (next.getSerializableExtra("meetingDetail") as Meeting).meetingId)
        // Built from the captured intent, so the detail sees exactly the extras the list sent.
        val d = Robolectric.buildActivity(MeetingDetailActivity::class.java, next).setup().also { opened += it }.get()
        assertEquals("教学质量分析会", d.findViewById<TextView>(R.id.tvMeetingDetailName)!!.text.toString())
        // A history detail hides both the overflow menu and the join button.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ivMenu, R.id.btnMeeting).map { d.findViewById<View>(it)!!.visibility })

        // Reuses the first meeting-bearing row as a template; each rebind replaces the list with
        // one header plus one type-1 row for meeting "d".
        assertEquals(listOf("+1", ""), suffixes(rv, meetingOf(data(rv).first { meetingOf(it) != null })!!) {
            (rv.adapter as MeetingLstAdapter).setList(listOf(MeetingLstMultiEntity(), MeetingLstMultiEntity().apply { itemType = 1; meetingLstItem = it }))
        })
    }

    /**
     * The review list shows the signed-in user's own bookings; a rejected one shows "已驳回" in red
     * and one awaiting review shows "待审核" in green.
     */
    @Test fun todoReviewListsOwnBookingsAwaitingOrRefusedInTheirColours() {
        val (v, rv) = list(TodoReviewActivity::class.java, R.id.rvTodoReview)
        assertTrue(ids(rv).containsAll(listOf("8100000007", "8100000006")))
        // Text and colour of the review-state label of the row with that id.
        fun state(id: String) = row(rv, id).findViewById<TextView>(R.id.adaTVReviewState)!!.let { it.text.toString() to it.currentTextColor }
        assertEquals("已驳回" to Color.RED, state("8100000007"))
        assertEquals("待审核" to Color.parseColor("#02C874"), state("8100000006"))
        // A new type "0" booking nine days ahead must appear after a refresh, in the
        // awaiting-review state.
        val waiting = book("0", 9)
        refreshUntilShown(v, rv, waiting)
        assertEquals("待审核", state(waiting).first)
    }

    /**
     * Builds rows from one real meeting with the platform, media type and audit status changed.
     * The expected mapping is HUAWEI→ic_huawei, TENCENT→ic_tencent, any other platform→ic_zhongmu;
     * media 1→ic_video, 0 and 2→ic_voice; status 0→green, -1→red, 1→light grey.
     */
    @Test fun reviewRowsPickIconsAndColoursByPlatformMediaAndStatus() {
        val (_, rv) = list(TodoReviewActivity::class.java, R.id.rvTodoReview)
        val m = meetingOf(data(rv).first { meetingOf(it) != null })!!
        // Each triple is (platform, mediaTypes, auditStatus). The rows get ids x0 to x2, after a
        // header row whose meetingTime is set.
        val cases = listOf(Triple("HUAWEI", 1, 0), Triple("TENCENT", 0, -1), Triple("OTHER", 2, 1))
        (rv.adapter as TodoReviewAdapter).setList(listOf(TodoReviewMulti().apply { meetingTime = "day" }) + cases.mapIndexed { i, (p, media, status) ->
            TodoReviewMulti().apply { itemType = 1; meetingLstItem = m.copy(meetingId = "x$i", platform = p, mediaTypes = media, auditStatus = status) }
        })
        // createdFromResId shows which mipmap the adapter set on the ImageView.
        fun icon(v: View, id: Int) = shadowOf(v.findViewById<ImageView>(id)!!.drawable).createdFromResId
        val seen = cases.indices.map { row(rv, "x$it") }.map {
            listOf(icon(it, R.id.adaIvPlatform), icon(it, R.id.adaIVMeetingType), it.findViewById<TextView>(R.id.adaTVReviewState)!!.currentTextColor)
        }
        assertEquals(listOf(
            listOf(R.mipmap.ic_huawei, R.mipmap.ic_video, Color.parseColor("#02C874")),
            listOf(R.mipmap.ic_tencent, R.mipmap.ic_voice, Color.RED),
            listOf(R.mipmap.ic_zhongmu, R.mipmap.ic_voice, Color.LTGRAY)), seen)
        // The same day-suffix rule must hold in the review adapter.
        assertEquals(listOf("+1", ""), suffixes(rv, m) {
            (rv.adapter as TodoReviewAdapter).setList(listOf(TodoReviewMulti(), TodoReviewMulti().apply { itemType = 1; meetingLstItem = it }))
        })
    }
}
