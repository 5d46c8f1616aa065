/*
 * Drives the app's hooks into the two meeting SDK fakes, HWMSdk and WemeetSDK. It covers sign-in
 * from the launch screen, the add-attendees round trip through AttendActivity and ContactActivity,
 * and the Tencent SSO refresh and share events. setUp clears the SDK singletons and Auth before
 * each test, because their state outlives a test. Every activity opened through open is destroyed
 * afterwards, newest first.
 */
package com.valnoria.view

import com.valnoria.AppTest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.huawei.cloudlink.openapi.HWMSdk
import com.tencent.wemeet.sdk.WemeetSDK
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.entity.Auth
import com.valnoria.entity.Teacher
import com.valnoria.network.RetrofitHelp
import com.valnoria.view.contact.AttendActivity
import com.valnoria.view.contact.ContactActivity
import com.valnoria.view.contact.ContactSelectData
import com.valnoria.view.huawei.HuaWeiJoinMeeting
import com.valnoria.view.huawei.custom.CustomAttendHandler
import com.valnoria.view.huawei.custom.CustomShareHandle
import com.valnoria.view.huawei.notify.MeetingBehaviorHandler
import com.valnoria.view.start.LaunchActivity
import com.valnoria.view.tencent.TencentJoinMeeting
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

@RunWith(RobolectricTestRunner::class)
class PlatformHooksTest : AppTest() {
    /**
     * Controllers of the activities started by open, kept so that tearDown can take each one down.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val hw get() = HWMSdk.getOpenApi(app)
    private val tx get() = WemeetSDK.getInstance()

    @Before fun setUp() {
        TestEnv.signIn("200101")
        Auth.auth = null; Auth.huawei = null; Auth.tencent = null
        hw.loginResult = null
        tx.loggedIn = false; tx.initParams = null; tx.currentMeetingCode = null
    }

    /**
     * runCatching keeps one failing teardown from stopping the rest. The reversed order takes
     * later screens down before the ones that started them.
     */
    @After fun tearDown() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()
    /**
     * Fetches a meeting from the test server and blocks until it arrives; the !! fails the test
     * when no data comes back.
     */
    private fun meeting(id: String) = runBlocking { RetrofitHelp.create().meetingDetailById(id) }.data!!

    @Test fun appRegistersTheHuaweiHandlersAndTheSplashSignsBothSdksIn() {
        with(HWMSdk.getConfig()) {
            assertTrue(addAttendeesHandle is CustomAttendHandler)
            assertTrue(shareHandle is CustomShareHandle)
            assertTrue(notifyHandler is MeetingBehaviorHandler)
            assertTrue(appId.isNotEmpty())
        }
        open(LaunchActivity::class.java)
        // LaunchActivity signs in to both SDKs. The test waits until both have reported, then
        // checks that the parameters came from the Auth credentials the app fetched.
        TestEnv.idle { hw.loginResult != null && tx.loggedIn }
        with(hw.lastLoginParam) {
            assertEquals(listOf("200101", Auth.huawei!!.signature, Auth.huawei!!.nonce), listOf(thirdUserId, signature, nonce))
            assertEquals(Auth.huawei!!.expireTime.toLong(), expireTime)
        }
        assertEquals("200101", hw.loginResult.thirdUserId)
        assertEquals(listOf(Auth.tencent!!.sdkKey, Auth.tencent!!.sdkToken), listOf(tx.initParams.sdkKey, tx.initParams.sdkToken))
        assertTrue(tx.loggedIn)
    }

    @Test fun huaweiAddAttendeesGoesThroughAttendActivityAndBackToTheConference() {
        val screen = open(FragmentActivity::class.java)
        HuaWeiJoinMeeting(screen, meeting("8100000004")).join()
        // Joining first gives the Huawei fake a live conference. Its add-attendees hook must then
        // start AttendActivity for result, with request code 5000 and the huawei_contact flag.
        assertTrue(hw.addAttendees(screen))
        val toAttend = shadowOf(screen).nextStartedActivityForResult
        assertEquals(5000, toAttend.requestCode)
        assertTrue(toAttend.intent.getBooleanExtra("huawei_contact", false))
        val attend = open(AttendActivity::class.java, toAttend.intent)
        attend.findViewById<Toolbar>(R.id.attendToolbar)!!.menu.performIdentifierAction(R.id.actionAdd, 0)
        val toContacts = shadowOf(attend).nextStartedActivityForResult.intent
        assertEquals(ContactActivity::class.java.name, toContacts.component!!.className)
        val chosen = arrayListOf(ContactSelectData.ownTeacher, Teacher(id = "200102", name = "刘洋", zgh = "200102"),
            Teacher(id = "200201", name = "杨帆", zgh = "200201"))
        // Result code 16 is what ContactActivity returns. The chosen list starts with the
        // signed-in user's own entry, and that entry still ends up first among the invitees.
        shadowOf(attend).receiveResult(toContacts, 16, Intent().putExtra("resultAttend", chosen))
        attend.findViewById<View>(R.id.btnAttendConfirm)!!.performClick()
        assertTrue(attend.isFinishing)
        // The test relays AttendActivity's result to the SDK by hand, in place of the system's
        // result delivery.
        hw.onActivityResult(toAttend.requestCode, shadowOf(attend).resultCode, shadowOf(attend).resultIntent)
        assertEquals(listOf("200101" to "张伟", "200102" to "刘洋", "200201" to "杨帆"), hw.invitedAttendees.map { it.thirdUserId to it.name })
    }

    @Test fun tencentRefreshesItsSignInBySsoAndAShareOpensAttendActivity() {
        val screen = open(FragmentActivity::class.java)
        TencentJoinMeeting(screen, meeting("8100000005")).join()
        // Waits, three times over, until the Tencent fake has recorded a meeting code.
        repeat(3) { TestEnv.idle { tx.currentMeetingCode != null } }
        assertEquals("810000005", tx.currentMeetingCode)
        // Raising the auth-code refresh makes the app sign in again through an SSO URL built from
        // the idToken in Auth.tencent.
        assertTrue(tx.raiseAuthCodeRefresh())
        assertTrue(tx.loggedIn)
        assertEquals("https://tencent-meeting.example/sso?id_token=${Auth.tencent!!.idToken}", tx.lastSsoUrl)
        // The share event opens AttendActivity from the application context, as
        // nextStartedActivity on the app shows. The intent therefore needs FLAG_ACTIVITY_NEW_TASK,
        // because Android refuses to start an activity from a non-activity context without it.
        assertTrue(tx.raiseShare())
        val share = shadowOf(app).nextStartedActivity
        assertEquals(AttendActivity::class.java.name, share.component!!.className)
        assertEquals("810000005", share.getStringExtra("tencentMeetingId"))
        assertTrue(share.getBooleanExtra("tencent_contact", false))
        assertFalse(share.flags and Intent.FLAG_ACTIVITY_NEW_TASK == 0)
    }
}
