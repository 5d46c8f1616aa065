/*
 * Tests the join screen. Typing a meeting id is expected to look up its platform and reveal the
 * platform row, and pressing join then hands the id, password, nickname and camera/microphone
 * switches to the HWMSdk open API or to WemeetSDK. Tests read those SDK objects' recorded join
 * parameters and current meeting. Because Auth.tencent and the WemeetSDK instance outlive a single
 * test, setUp clears them, and tearDown destroys every opened activity.
 */
package com.valnoria.view.join

import com.valnoria.AppTest
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.huawei.cloudlink.openapi.HWMSdk
import com.tencent.wemeet.sdk.WemeetSDK
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.entity.Auth
import com.valnoria.interface_.JoinMeetingFactory
import com.valnoria.view.huawei.HuaWeiJoinMeeting
import com.valnoria.view.tencent.TencentJoinMeeting
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class JoinMeetingTest : AppTest() {
    private val opened = mutableListOf<ActivityController<*>>()

    @Before fun setUp() {
        TestEnv.server
        // Clearing Auth.tencent and the SDK's last meeting code and join parameters keeps a value
        // left from an earlier test from satisfying these assertions.
        Auth.tencent = null
        WemeetSDK.getInstance().apply { currentMeetingCode = null; lastJoinParams = null }
    }

    @After fun tearDown() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    private fun join(staff: String): View {
        TestEnv.signIn(staff)
        // The decor view is returned so the View helpers below can find any view in the window.
        return Robolectric.buildActivity(JoinMeetingActivity::class.java).setup().also { opened += it }.get().window.decorView
    }
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun View.platformRow() = findViewById<View>(R.id.llJoinMeetingPlatform)!!

    @Test fun huaweiJoinByIdWithTheTypedPasswordAndTheCameraOnly() {
        val v = join("200102")
        // lastJoinParam is cleared so that a null later proves join made no call.
        val api = HWMSdk.getOpenApi(RuntimeEnvironment.getApplication()).apply { lastJoinParam = null }
        v.type(R.id.etJoinMeetingId, "81000000")
        // An eight-digit id should start no lookup, so there is no condition to wait for. The loop
        // advances the main looper 500 ms in total and sleeps between steps, giving any lookup
        // time to land before the row is checked.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        assertFalse(v.platformRow().visibility == View.VISIBLE)
        v.findViewById<View>(R.id.btnJoinMeeting)!!.performClick()
        // With no platform resolved, pressing join does nothing.
        assertNull(api.lastJoinParam)

        v.type(R.id.etJoinMeetingId, "8100000004")
        TestEnv.idle { v.platformRow().visibility == View.VISIBLE }
        assertEquals("华为云会议", v.findViewById<TextView>(R.id.tvJoinMeetingPlatform)!!.text.toString())
        // The surrounding spaces are expected to be trimmed before the password reaches the SDK.
        v.type(R.id.etJoinMeetingPwd, " 246810 ")
        // One click turns the camera on; the microphone is left off.
        v.findViewById<CompoundButton>(R.id.btnMeetingCamera)!!.performClick()
        v.findViewById<View>(R.id.btnJoinMeeting)!!.performClick()
        with(api.lastJoinParam) {
            // The nickname is the signed-in staff member's name.
            assertEquals(listOf("8100000004", "246810", "刘洋"), listOf(confId, password, nickname))
            assertEquals(listOf(true, false), listOf(isCameraOn, isMicOn))
        }
        assertEquals("8100000004", api.currentConf.confId)

        api.lastJoinParam = null
        // An id the server does not know hides the platform row again, and join must then make no
        // SDK call.
        v.type(R.id.etJoinMeetingId, "8100000099")
        TestEnv.idle { v.platformRow().visibility != View.VISIBLE }
        v.findViewById<View>(R.id.btnJoinMeeting)!!.performClick()
        assertNull(api.lastJoinParam)
    }

    /**
     * A nine-digit id that resolves to the TENCENT platform; the join goes through WemeetSDK and
     * must end with the meeting code set.
     */
    @Test fun tencentJoinByNumberSignsTheSdkInWithTheMicrophoneOnly() {
        val v = join("200101")
        v.type(R.id.etJoinMeetingId, "810000005")
        TestEnv.idle { v.platformRow().visibility == View.VISIBLE }
        assertEquals("腾讯会议", v.findViewById<TextView>(R.id.tvJoinMeetingPlatform)!!.text.toString())
        v.findViewById<CompoundButton>(R.id.btnMeetingMicrophone)!!.performClick()
        v.findViewById<View>(R.id.btnJoinMeeting)!!.performClick()
        val sdk = WemeetSDK.getInstance()
        // The join first signs the SDK in, so the wait is allowed three idle periods; after the
        // code appears, the later calls return at once.
        repeat(3) { TestEnv.idle { sdk.currentMeetingCode != null } }
        assertEquals("810000005", sdk.currentMeetingCode)
        with(sdk.lastJoinParams) { assertEquals(listOf("张伟", true, false), listOf(nickName, isMicOn, isCameraOn)) }
    }

    /**
     * The factory matches platform names exactly and case-sensitively: a lower-case name, an
     * unknown one and an empty one all give null.
     */
    @Test fun theFactoryPicksTheJoinerByExactPlatformName() {
        TestEnv.signIn()
        val a = Robolectric.buildActivity(JoinMeetingActivity::class.java).setup().also { opened += it }.get()
        val f = JoinMeetingFactory(a, null)
        assertTrue(f.createPlatformObj("HUAWEI") is HuaWeiJoinMeeting)
        assertTrue(f.createPlatformObj("TENCENT") is TencentJoinMeeting)
        listOf("huawei", "ZOOM", "").forEach { assertNull(f.createPlatformObj(it)) }
        // A joiner made directly by the factory, with no meeting chosen, must not leave the
        // loading overlay showing; a missing overlay also passes.
        f.createPlatformObj("HUAWEI")!!.join()
        assertTrue(a.findViewById<View>(R.id.flyLoadingDialog)?.visibility != View.VISIBLE)
    }
}
