/*
 * Robolectric tests of the app's start flow: splash routing by stored sign-in and the isFirst
 * flag, the sign-in page's JavaScript callback, its rejection of unknown staff and of replies that
 * are not sign-in JSON, and the agreement screen. setUp clears static user and SDK state that
 * outlives one test. next() consumes one started intent per call, so each check sees the start
 * that followed the step before it.
 */
package com.valnoria.view.start

import com.valnoria.AppTest
import android.app.Activity
import android.view.View
import com.huawei.cloudlink.openapi.HWMSdk
import com.tencent.smtt.sdk.WebView
import com.tencent.wemeet.sdk.WemeetSDK
import com.valnoria.MainActivity
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.constants.FWXY
import com.valnoria.constants.WEB_VIEW_TITLE
import com.valnoria.constants.WEB_VIEW_URL
import com.valnoria.constants.YSZC
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.SpUtils
import com.valnoria.view.contact.ContactSelectData
import com.valnoria.view.contact.launch
import com.valnoria.view.contact.text
import com.valnoria.view.preview.PreviewMeetingActivity
import com.valnoria.view.webview.WebViewActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    private val tencent = WemeetSDK.getInstance()
    private val huawei get() = HWMSdk.getOpenApi(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        TestEnv.server
        UserInfoBean.userId = null
        tencent.initParams = null
        tencent.loggedIn = false
        huawei.lastLoginParam = null
        huawei.loginResult = null
    }

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so a second call gives the
     * following start or null.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity?.component?.className

    /**
     * setup() runs the activity through create, start and resume. The wait then uses peek, which
     * leaves the intent queued for next().
     */
    private fun launch(): Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        .also { a -> TestEnv.idle { shadowOf(a).peekNextStartedActivity() != null } }

    @Test
    fun splashRoutesByStoredSignInAndStartsBothSdks() {
        // No user is stored yet, so the splash must send to sign-in and the Tencent SDK must get
        // no init.
        assertEquals(LoginActivity::class.java.name, launch().next())
        assertNull(tencent.initParams)
        TestEnv.signIn("200101")
        SpUtils.put("isFirst", true)
        // Cleared so the next check shows that the splash itself restores the id that signIn
        // stored.
        UserInfoBean.userId = null
        assertEquals(ProtocolActivity::class.java.name, launch().next())
        assertEquals("200101", UserInfoBean.userId)
        SpUtils.put("isFirst", false)
        val a = launch()
        // launch() waits only for the next activity start, so wait again until both SDK sign-ins
        // have reported.
        TestEnv.idle { tencent.loggedIn && huawei.loginResult != null }
        assertEquals(MainActivity::class.java.name, a.next())
        assertTrue(a.isFinishing)
        assertEquals("stub-tencent-sdk", tencent.initParams.sdkKey)
        assertTrue(tencent.loggedIn)
        assertEquals("张伟", huawei.lastLoginParam.userName)
        assertEquals("200101", huawei.loginResult?.thirdUserId)
    }

    private fun signInPage(json: String): LoginActivity {
        ContactSelectData.selectData.clear()
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The x5 view is cast to the platform WebView to reach Robolectric's shadow, which records
        // the loaded URL and the registered JavaScript interfaces.
        val web = shadowOf(a.findViewById<WebView>(R.id.x5WebView)!!.view as android.webkit.WebView)
        assertTrue(web.lastLoadedUrl.endsWith("/Server/App/Android/Authorize"))
        (web.getJavascriptInterface("XJApi") as LoginActivity.XJApi).loginSuccessCallBack(json)
        return a
    }

    @Test
    fun signInStoresUserAndRoutes() {
        UserInfoBean.userName = null
        ContactSelectData.clearData() // as LaunchActivity does with no user stored
        val a = signInPage(TestEnv.signInJson("100101"))
        val token = SpUtils.get("xToken", "")
        // The test server's tokens map goes from token to staff id, so the stored xToken must be
        // one issued for 100101.
        assertEquals("100101", TestEnv.server.tokens[token])
        assertEquals("王建国", SpUtils.get("userName", ""))
        assertTrue(SpUtils.get("isLeader", false))
        assertTrue(UserInfoBean.isLeader)
        val own = ContactSelectData.selectData.single()
        assertEquals("100101" to "王建国", own.zgh to own.name)
        assertTrue(own.isOwn)
        assertEquals(ProtocolActivity::class.java.name, a.next())
        assertTrue(a.isFinishing)
        // This is the imported launch with a type argument, not the private launch() that builds
        // the splash screen.
        assertEquals("王建国", launch<PreviewMeetingActivity>().text(R.id.tvMeetingChairman))
        SpUtils.put("isFirst", false)
        val b = signInPage(TestEnv.signInJson("200101"))
        // Read with default true, so the check fails unless the sign-in of 200101 overwrote the
        // flag with false.
        assertFalse(SpUtils.get("isLeader", true))
        assertEquals(MainActivity::class.java.name, b.next())
    }

    @Test
    fun signInRejectsUnknownStaffAndBadAnswer() {
        val a = signInPage(TestEnv.signInJson("999999"))
        assertEquals("token出错", ShadowToast.getTextOfLatestToast())
        assertEquals("", SpUtils.get("xToken", ""))
        assertNull(a.next())
        assertFalse(a.isFinishing)
        signInPage("<html>502</html>")
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        // With isSuggest set, the same screen must register no XJApi bridge, so nothing on that
        // page can call the sign-in callback.
        val feedback = launch<LoginActivity>("isSuggest" to true).findViewById<WebView>(R.id.x5WebView)!!.view as android.webkit.WebView
        assertNull(shadowOf(feedback).getJavascriptInterface("XJApi"))
    }

    @Test
    fun agreementLinksAgreeAndDecline() {
        val d = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        // Declining finishes the screen and starts nothing. It leaves isFirst absent or true, and
        // the default of true in the read lets either pass.
        d.click(R.id.btnDisagree)
        assertTrue(d.isFinishing)
        assertNull(d.next())
        assertTrue(SpUtils.get("isFirst", true))
        val a = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        for ((id, url, title) in listOf(
            Triple(R.id.tvServiceProtocol, FWXY, R.string.protocol_service),
            Triple(R.id.tvPrivacyPolicy, YSZC, R.string.protocol_privacy)
        )) {
            a.click(id)
            val i = shadowOf(a).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, i.component?.className)
            assertEquals(url, i.getStringExtra(WEB_VIEW_URL))
            assertEquals(a.getString(title), i.getStringExtra(WEB_VIEW_TITLE))
        }
        a.click(R.id.btnAgree)
        assertFalse(SpUtils.get("isFirst", true))
        assertEquals(MainActivity::class.java.name, a.next())
        assertTrue(a.isFinishing)
    }
}
