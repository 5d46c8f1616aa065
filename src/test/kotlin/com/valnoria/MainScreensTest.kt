/*
 * Robolectric tests of the signed-in main screens. They cover tab switching with the token
 * service's start and stop, the mine tab's items and sign-out, the web page screen's loading and
 * feedback post, and the token service's handling of an expired token and of repeated starts.
 * Every test starts signed in through TestEnv against the stub server. Started activities and
 * services are read from the application's shadow, one intent per call.
 */
package com.valnoria

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.smtt.sdk.WebView
import com.valnoria.constants.WEB_VIEW_TITLE
import com.valnoria.constants.WEB_VIEW_URL
import com.valnoria.utils.SpUtils
import com.valnoria.view.contact.ContactFragment
import com.valnoria.view.fragment.HomeFragment
import com.valnoria.view.fragment.MineFragment
import com.valnoria.view.initiate.HistoryMeetingActivity
import com.valnoria.view.start.AboutActivity
import com.valnoria.view.start.LoginActivity
import com.valnoria.view.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MainScreensTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private val mains = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() = TestEnv.signIn("200101")

    /** Destroyed even when a test fails: the home list's token timer would outlive the test. */
    @After
    fun tearDown() = mains.forEach { if (!it.get().isDestroyed) it.destroy() }

    /**
     * setup() runs create, start and resume; the controller is recorded before any assertion can
     * fail.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().also { mains += it }

    /**
     * Clicks the child view with the id, then drains the main looper so the work the click posted
     * has run before the next assertion.
     */
    private fun View.click(id: Int) = findViewById<View>(id)!!.performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Pops the next started activity intent, or null when none is left, so each call consumes one.
     */
    private fun next() = shadowOf(app).nextStartedActivity
    private fun shown(a: MainActivity) = a.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }

    @Test
    fun mainTabsSwitchAndRunTokenService() {
        val c = main()
        val a = c.get()
        val root = a.window.decorView
        // Creating the main activity starts the token service, and destroying it stops that same
        // service.
        assertEquals(RefreshTokenService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(listOf(HomeFragment::class.java), shown(a))
        // Visits the contact and mine tabs and returns home, checking each time that only that
        // tab's fragment is visible and its tab view is selected.
        for ((tab, cls) in listOf(R.id.tabContact to ContactFragment::class.java, R.id.tabMine to MineFragment::class.java,
            R.id.tabHome to HomeFragment::class.java)) {
            root.click(tab)
            assertEquals(listOf(cls), shown(a))
            assertTrue(root.findViewById<View>(tab)!!.isSelected)
        }
        c.destroy()
        assertEquals(RefreshTokenService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun mineShowsUserItemsAndSignsOut() {
        val a = main().get()
        a.window.decorView.click(R.id.tabMine)
        val mine = a.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        assertEquals("张伟", mine.findViewById<TextView>(R.id.tvUserName)!!.text.toString())
        assertEquals("200101", mine.findViewById<TextView>(R.id.tvUserCode)!!.text.toString())
        // Drops any activity started before this point, so the next read belongs to the first
        // click.
        next()
        for (id in listOf(R.id.llDashbord, R.id.llRecordFile)) {
            // Both items only show a toast; resetting the toast shadow makes each check read that
            // click's toast.
            ShadowToast.reset()
            mine.click(id)
            assertEquals("功能开发中..", ShadowToast.getTextOfLatestToast())
        }
        mine.click(R.id.llMineMeeting)
        assertEquals(HistoryMeetingActivity::class.java.name, next().component?.className)
        val items = mine.findViewById<ViewGroup>(R.id.llMine)!!
        // Clicks the first five children of the item list in order and collects the intent each
        // one starts; the sixth child starts nothing.
        val opened = (0..4).map { items.getChildAt(it).performClick(); next() }
        assertEquals(listOf(HistoryMeetingActivity::class.java, WebViewActivity::class.java, WebViewActivity::class.java,
            WebViewActivity::class.java, AboutActivity::class.java).map { it.name }, opened.map { it.component?.className })
        // The second item opens the web page in feedback mode through the isSuggest extra; the
        // third and fourth pass their page URLs.
        assertTrue(opened[1].getBooleanExtra("isSuggest", false))
        assertEquals("http://meeting.example/doc/fw.html", opened[2].getStringExtra(WEB_VIEW_URL))
        assertEquals("http://meeting.example/doc/ys.html", opened[3].getStringExtra(WEB_VIEW_URL))
        items.getChildAt(5).performClick()
        assertNull(next())
        // Sign-out opens login, empties the stored token and finishes the main activity.
        mine.click(R.id.btnLoginOut)
        assertEquals(LoginActivity::class.java.name, next().component?.className)
        assertEquals("", SpUtils.get("xToken", ""))
        assertTrue(a.isFinishing)
    }

    /** The page's posts: Robolectric's WebView records loads only, so the sign-in page's WebView gets a recording provider. */
    private val posts = mutableListOf<String>()
    /**
     * Before each activity is created, installs a LayoutInflater factory that builds the SDK
     * WebView itself and returns null for every other tag, so those tags use default inflation.
     * The new WebView's inner platform view gets its provider swapped for a dynamic proxy of
     * WebViewProvider. The proxy records each postUrl as URL?body and forwards every call to the
     * original provider, passing an empty array when a method has no arguments.
     */
    private val recorder = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPreCreated(a: Activity, b: Bundle?) {
            a.layoutInflater.factory2 = object : LayoutInflater.Factory2 {
                override fun onCreateView(p: View?, n: String, c: Context, at: AttributeSet) = onCreateView(n, c, at)
                override fun onCreateView(n: String, c: Context, at: AttributeSet) =
                    if (n != WebView::class.java.name) null else WebView(c, at).also { w ->
                        val orig = ReflectionHelpers.getField<Any>(w.view, "mProvider")
                        val type = Class.forName("android.webkit.WebViewProvider")
                        ReflectionHelpers.setField(w.view, "mProvider", Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
                            if (m.name == "postUrl") posts += "${args[0]}?${String(args[1] as ByteArray)}"
                            m.invoke(orig, *args.orEmpty())
                        })
                    }
            }
        }
        override fun onActivityCreated(a: Activity, b: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }

    /**
     * Opens the web page screen with the given extras, Booleans as Boolean and everything else as
     * String. Returns the activity together with the shadow of the platform WebView inside the
     * page's WebView, which records loaded URLs.
     */
    private fun web(vararg extras: Pair<String, Any>): Pair<Activity, ShadowWebView> {
        val i = Intent(app, WebViewActivity::class.java)
        extras.forEach { (k, v) -> if (v is Boolean) i.putExtra(k, v) else i.putExtra(k, v as String) }
        val a = Robolectric.buildActivity(WebViewActivity::class.java, i).setup().get()
        return a to shadowOf(a.findViewById<WebView>(R.id.x5WebView)!!.view as android.webkit.WebView)
    }

    @Test
    fun webPageLoadsHttpUrlsAndPostsMaskedFeedbackUser() {
        val (a, page) = web(WEB_VIEW_URL to "https://docs.example/doc/fw.html", WEB_VIEW_TITLE to "服务协议")
        assertEquals("https://docs.example/doc/fw.html", page.lastLoadedUrl)
        assertEquals("服务协议", a.findViewById<TextView>(R.id.appTitle)!!.text.toString())
        // A javascript: URL is never loaded.
        assertNull(web(WEB_VIEW_URL to "javascript:alert(1)").second.lastLoadedUrl)
        // The recorder is registered only while the feedback page is built, so the other pages'
        // WebViews are not proxied.
        app.registerActivityLifecycleCallbacks(recorder)
        val feedback = web("isSuggest" to true).second
        app.unregisterActivityLifecycleCallbacks(recorder)
        // The feedback page posts instead of loading: exactly one post, with a masked nickname and
        // the staff number 200101 masked as openid=20**01.
        assertNull(feedback.lastLoadedUrl)
        val post = posts.single()
        assertTrue(post, post.startsWith("https://support.qq.com/") && "nickname=%E5%BC%A0*&" in post && post.endsWith("openid=20**01"))
    }

    @Test
    fun tokenServiceSendsExpiredSignInBackToLogin() {
        val cur = Robolectric.buildActivity(AboutActivity::class.java).setup()
        SpUtils.put("xToken", "expired")
        val s = Robolectric.buildService(RefreshTokenService::class.java).create().startCommand(0, 1)
        val t0 = System.currentTimeMillis()
        var started: Intent? = null
        // Polls for up to 12 s of real time, 100 ms at a time, draining the main looper so results
        // posted by the service's background work can run; the first started intent is kept once
        // seen.
        while ((started == null || !cur.get().isFinishing) && System.currentTimeMillis() - t0 < 12_000) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            started = started ?: next()
        }
        s.destroy()
        assertEquals(LoginActivity::class.java.name, started?.component?.className)
        assertTrue(cur.get().isFinishing)
        cur.destroy()
    }

    @Test
    fun tokenServiceStartedTwiceKeepsOneTimer() {
        // Live threads with the default java.util.Timer thread-name prefix; taking the difference
        // from before ignores timers left by other tests.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet()
        val before = timers()
        // Two start commands on one service instance must leave exactly one new timer thread.
        val s = Robolectric.buildService(RefreshTokenService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        Thread.sleep(300)
        assertEquals(1, (timers() - before).size)
        s.destroy()
    }
}
