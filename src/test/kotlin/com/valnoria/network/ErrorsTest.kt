/*
 * Robolectric tests of network error handling. They cover the toast text ErrorManager shows for
 * each failure and the expired sign-in path to login. They also check the DataResult that
 * ContactRep and launchRequest give for successful, empty, refused and failed calls, the loading
 * overlay and ToastUtil's toast. A resumed AboutActivity is the current screen in every test, so
 * the overlay can be read from its layout. Calls go either to the stub server or to a proxy API
 * set into the repository.
 */
package com.valnoria.network

import com.valnoria.AppTest
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.gson.JsonSyntaxException
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.base.BaseRepository
import com.valnoria.entity.BaseResp
import com.valnoria.entity.Teacher
import com.valnoria.repository.ContactRep
import com.valnoria.utils.SpUtils
import com.valnoria.utils.ToastUtil
import com.valnoria.utils.showToast
import com.valnoria.view.start.AboutActivity
import com.valnoria.view.start.LoginActivity
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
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
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.lang.reflect.Proxy
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted

@RunWith(RobolectricTestRunner::class)
class ErrorsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built lazily but forced in setUp, so every test has a resumed screen and tearDown can take
     * it down in order.
     */
    private val screen by lazy { Robolectric.buildActivity(AboutActivity::class.java).setup() }
    /**
     * Visibility of the loading overlay on the current screen, or null while it hasn't been added.
     */
    private val overlay get() = screen.get().findViewById<View>(R.id.flyLoadingDialog)?.visibility

    @Before
    fun setUp() {
        TestEnv.signIn()
        screen.get()
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
    }

    /**
     * A Retrofit HttpException for the status code, with a body of "{}".
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody(null)))

    /** The server's API answering [answer] (or throwing it) from another thread, as Retrofit's suspend calls do. */
    @Suppress("UNCHECKED_CAST")
    private fun ContactRep.answering(answer: () -> Any) = apply {
        // Every API method gets the same handler. The call's Continuation is its last argument,
        // and runCatching wraps the answer or its exception. The result is resumed through
        // intercepted(), so it goes through the caller's dispatcher, and COROUTINE_SUSPENDED tells
        // the caller to wait for that resume.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XjdApiService::class.java)) { _, _, args ->
            (args!!.last() as Continuation<Any>).intercepted().resumeWith(runCatching(answer))
            COROUTINE_SUSPENDED
        }
        // Replaces the private service field that BaseRepository declares, so this repository's
        // calls reach the proxy.
        BaseRepository::class.java.getDeclaredField("service").apply { isAccessible = true }.set(this, api)
    }

    @Test
    fun errorManagerToastsEachFailure() {
        // 403 and ConnectException share the network message; no failure in the table starts an
        // activity.
        for ((e, text) in listOf(
            http(404) to "服务器地址错误-404", http(500) to "服务异常,稍候重试!", http(403) to "网络错误,请检查网络是否正常",
            SocketTimeoutException() to "连接超时,请检查网络是否正常", ConnectException() to "网络错误,请检查网络是否正常",
            JsonSyntaxException("<html>") to "数据异常", TokenException() to "token异常", IllegalStateException() to "未知错误"
        )) {
            ErrorManager.handleException(e)
            assertEquals(e.toString(), text, ShadowToast.getTextOfLatestToast())
        }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun expiredSignInGoesToLoginOnce() = runBlocking<Unit> {
        // A second, stopped activity checks that going to login also finishes activities in the
        // background.
        val back = Robolectric.buildActivity(AboutActivity::class.java).setup().pause().stop()
        SpUtils.put("xToken", "expired")
        val r = ContactRep().doReqTopContacts()
        assertEquals(401, ((r as DataResult.Error).data as HttpException).code())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(screen.get().isFinishing && back.get().isFinishing)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // A later 401 while a login screen exists starts no further login.
        ErrorManager.handleException(http(401))
        assertNull(shadowOf(app).nextStartedActivity)
        login.destroy()
    }

    @Test
    fun topContactsResults() = runBlocking<Unit> {
        var during: Int? = null
        // The answer records the overlay's visibility while the call is in flight, for comparison
        // with its visibility afterwards.
        val ok = ContactRep().answering { during = overlay; BaseResp(listOf(Teacher(zgh = "100101")), success = true) }
        // A repository with its own service reaches the stub server, which answers two contacts.
        assertEquals(listOf("100101", "100201"), (ContactRep().doReqTopContacts() as DataResult.Success).data!!.map { it.zgh })
        assertEquals(DataResult.Success(listOf(Teacher(zgh = "100101"))), ok.doReqTopContacts())
        assertEquals(View.VISIBLE to View.GONE, during to overlay)
        // An empty successful list gives Empty, an unsuccessful answer gives Error with the
        // server's message, ConnectException gives NetTimeOut and a JSON failure gives Error.
        assertEquals(DataResult.Empty(emptyList<Teacher>()), ContactRep().answering { BaseResp(emptyList<Teacher>(), success = true) }.doReqTopContacts())
        val refused = ContactRep().answering { BaseResp<List<Teacher>>(null, "无权限") }.doReqTopContacts()
        assertEquals("无权限", (refused as DataResult.Error).data.message)
        val down = ConnectException()
        assertEquals(DataResult.NetTimeOut<Any>(down), ContactRep().answering { throw down }.doReqTopContacts())
        val bad = JsonSyntaxException("<html>")
        assertEquals(DataResult.Error<Any>(bad), ContactRep().answering { throw bad }.doReqTopContacts())
        assertEquals(View.GONE, overlay)
    }

    @Test
    fun launchRequestResults() = runBlocking<Unit> {
        val rep = ContactRep()
        var during: Int? = null
        // launchRequest wraps any suspend block; here the stub server answers two top contacts,
        // and the overlay shows during the call.
        val leaders = rep.launchRequest { during = overlay; rep.service.topContacts() }
        assertEquals(2, (leaders as DataResult.Success).data!!.size)
        assertEquals(View.VISIBLE to View.GONE, during to overlay)
        assertEquals(DataResult.Empty(emptyList<String>()), rep.launchRequest(false) { BaseResp(emptyList<String>(), success = true) })
        val missing = rep.launchRequest { rep.service.meetingDetailById("0") }
        assertEquals("会议不存在", (missing as DataResult.Error).data.message)
        // Timeouts and refused connections both come back as NetTimeOut carrying the exception.
        for (e in listOf(SocketTimeoutException(), ConnectException())) {
            assertEquals(DataResult.NetTimeOut<Any>(e), rep.launchRequest<Any>(false) { throw e })
        }
        val bad = IllegalStateException()
        assertEquals(DataResult.Error<Any>(bad), rep.launchRequest<Any> { throw bad })
        assertEquals(View.GONE, overlay)
    }

    @Test
    fun loadingOverlayCoversScreenUntilPaused() {
        // Creating the loading twice still adds only one overlay, found by its loading text.
        LoadingHelper.createLoading()
        LoadingHelper.createLoading()
        val root = screen.get().window.decorView as android.view.ViewGroup
        val overlays = ArrayList<View>()
        root.findViewsWithText(overlays, screen.get().getString(R.string.loading), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, overlays.size)
        assertEquals(View.VISIBLE, overlay)
        screen.pause()
        // Pausing the screen hides the overlay.
        assertEquals(View.GONE, overlay)
        screen.resume()
    }

    @Test
    fun toastUtilShowsCentredText() {
        ToastUtil.setInstance(null)
        screen.get().showToast("已保存")
        // A toast shown from an activity is built on a non-activity context.
        assertFalse(ShadowToast.getLatestToast().view!!.context is android.app.Activity)
        // Both a string and a number show as text in the custom tv_toast view, centred; 404
        // appears as "404" rather than being looked up as a resource.
        for ((show, text) in listOf({ app.showToast("已复制") } to "已复制", { app.showToast(404) } to "404")) {
            show()
            val t = ShadowToast.getLatestToast()
            assertEquals(text, t.view!!.findViewById<TextView>(R.id.tv_toast)!!.text.toString())
            assertEquals(Gravity.CENTER, t.gravity)
        }
    }
}
