/*
 * Exercises AttendActivity, the list of chosen attendees: removing rows, adding more through
 * ContactActivity, and confirming. Confirming is checked both as a plain result and as Huawei or
 * Tencent invitations. Each test signs in the same user and seeds ContactSelectData with two more
 * teachers, so the list opens with three rows and the user's own entry first.
 */
package com.valnoria.view.contact

import com.valnoria.AppTest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hwmconf.sdk.model.conf.entity.AttendeeModel
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.entity.Teacher
import com.valnoria.utils.SpUtils
import com.valnoria.view.start.LoginActivity
import com.valnoria.view.huawei.custom.DemoUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AttendTest : AppTest() {
    private val liu = Teacher(zgh = "200102", id = "200102", name = "刘洋")
    private val chen = Teacher(zgh = "200103", id = "200103", name = "陈静")

    @Before fun chosen() {
        TestEnv.server; TestEnv.signIn("200101")
        ContactSelectData.addAllData(listOf(liu, chen))
    }

    @Test fun listRemoveAddAndConfirm() {
        val act = launch<AttendActivity>()
        val rv = act.v<RecyclerView>(R.id.rvAttend)
        // Codes are masked to their first and last two characters. The own entry, always row 0,
        // has no remove button, so it cannot be dropped.
        assertEquals("已选: 3/500人", act.text(R.id.attendTvCount))
        assertEquals(listOf("张伟", "刘洋", "陈静"), rv.texts(R.id.adaTvAttendName))
        assertEquals(listOf("20**01", "20**02", "20**03"), rv.texts(R.id.adaTvAttendCode))
        assertEquals(View.GONE, rv.row(0).v<View>(R.id.btnAttendRemove).visibility)
        rv.row(1).v<View>(R.id.btnAttendRemove).performClick()
        assertEquals("已选: 2/500人", act.text(R.id.attendTvCount))

        // ContactActivity receives the current list without the removed row. Its result under code
        // 16 replaces the whole list rather than adding to it.
        act.v<Toolbar>(R.id.attendToolbar).menu.performIdentifierAction(R.id.actionAdd, 0)
        val toContacts = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(ContactActivity::class.java.name, toContacts.component!!.className)
        assertEquals(listOf("张伟", "陈静"), names(toContacts.getSerializableExtra("attendFragmentLst")))
        val zhou = Teacher(zgh = "200202", id = "200202", name = "周涛")
        shadowOf(act).receiveResult(toContacts, 16, Intent().putExtra("resultAttend", arrayListOf(ContactSelectData.ownTeacher, chen, zhou)))
        assertEquals(listOf("张伟", "陈静", "周涛"), rv.texts(R.id.adaTvAttendName))
        assertEquals("已选: 3/500人", act.text(R.id.attendTvCount))
        rv.row(1).v<View>(R.id.btnAttendRemove).performClick()

        // Confirming returns the list as RESULT_OK and also writes it back into
        // ContactSelectData.selectData.
        act.click(R.id.btnAttendConfirm)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals(listOf("张伟", "周涛"), names(shadowOf(act).resultIntent.getSerializableExtra("attendLstResult")))
        assertEquals(listOf("张伟", "周涛"), names(ContactSelectData.selectData))
    }

    @Test fun removedBeforeConfirmIsLeftOutOfTheResult() {
        val act = launch<AttendActivity>()
        act.v<RecyclerView>(R.id.rvAttend).row(2).v<View>(R.id.btnAttendRemove).performClick()
        act.click(R.id.btnAttendConfirm)
        assertEquals(listOf("张伟", "刘洋"), names(shadowOf(act).resultIntent.getSerializableExtra("attendLstResult")))
    }

    @Test fun platformInvitations() {
        DemoUtil.confId = "8100000001"
        // With huawei_contact, the confirm fills DemoUtil.selectModels for the conference set by
        // confId, own entry included, and then leaves only the own entry selected. The server's
        // invitation record lists the receivers without the own id.
        launch<AttendActivity>("huawei_contact" to true).click(R.id.btnAttendConfirm)
        assertEquals(listOf("200101:张伟", "200102:刘洋", "200103:陈静"), DemoUtil.selectModels.map { m: AttendeeModel -> "${m.thirdUserId}:${m.name}" })
        assertEquals(1, ContactSelectData.selectData.size)
        // Re-adds one teacher so that the Tencent invitation has a receiver.
        ContactSelectData.addData(liu)
        launch<AttendActivity>("tencent_contact" to true, "tencentMeetingId" to "810000003").click(R.id.btnAttendConfirm)
        assertEquals(1, ContactSelectData.selectData.size)
        val sent = { TestEnv.server.invitations.map { "${it["platform"]} ${it["meetingCode"]} ${it["intReceivers"]}" } }
        // Both invitations arrive asynchronously and their order is not fixed, so the last two are
        // sorted before they are compared.
        TestEnv.idle { sent().size >= 2 }
        assertEquals(listOf("HUAWEI 8100000001 200102,200103", "TENCENT 810000003 200102"), sent().takeLast(2).sorted())
    }

    @Test fun refusedInvitationGoesToSignInWithoutCrashing() {
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions instead of letting them end the run, so a crash on the
        // refusal shows up as a failed assertion. The old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // A stale stored token makes the invitation request come back refused.
            SpUtils.put("xToken", "expired")
            val act = launch<AttendActivity>("tencent_contact" to true, "tencentMeetingId" to "810000003")
            act.click(R.id.btnAttendConfirm)
            var next: Intent? = null
            // Stops waiting at the first started activity or the first crash, and keeps the first
            // intent it sees.
            TestEnv.idle { next = next ?: shadowOf(act).nextStartedActivity; next != null || crashes.isNotEmpty() }
            assertEquals(listOf<Throwable>(), crashes)
            assertEquals(LoginActivity::class.java.name, next?.component?.className)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
