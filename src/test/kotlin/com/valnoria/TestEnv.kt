/*
 * Test fixtures. One stub server runs per JVM, started lazily on a free port. A sign-in stores
 * what the authorize answer returns, and a looper-idling loop serves tests waiting on server
 * answers. AppTest makes each test wait for the SDK's handler thread to finish its queued work.
 */
package com.valnoria

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonParser
import com.tencent.smtt.sdk.TbsDownloader
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.SpUtils
import com.valnoria.view.contact.ContactSelectData
import org.junit.After
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Shared by the tests: the stub server (the app reaches it through the JVM proxy settings) and sign-in. */
object TestEnv {
    val server: StubServer by lazy {
        // Port 0 lets the system choose a free port; the proxy port property is set once, on first
        // use.
        StubServer.start(0).also { System.setProperty("http.proxyPort", it.port.toString()) }
    }

    /** What the sign-in page answers for a staff number (the JSON handed to XJApi.loginSuccessCallBack). */
    fun signInJson(staff: String): String {
        // Posts the staff number as the form field zgh and returns the raw response body.
        val con = URL("http://127.0.0.1:${server.port}/Server/App/Android/Authorize").openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.doOutput = true
        con.outputStream.use { it.write("zgh=$staff".toByteArray()) }
        return con.inputStream.bufferedReader().readText()
    }

    /** Stores a signed-in user the way LoginActivity does, past the agreement (isFirst=false). */
    fun signIn(staff: String = "200101") {
        // Only the data object is read. Its values go both to SpUtils and to UserInfoBean, and the
        // selected contacts are cleared so each test starts with none.
        val data = JsonParser().parse(signInJson(staff)).asJsonObject["data"].asJsonObject
        SpUtils.put("xToken", data["token"].asString)
        SpUtils.put("userId", data["userId"].asString)
        SpUtils.put("userName", data["userName"].asString)
        SpUtils.put("isLeader", data["isLead"].asBoolean)
        SpUtils.put("isFirst", false)
        UserInfoBean.userId = data["userId"].asString
        UserInfoBean.userName = data["userName"].asString
        UserInfoBean.isLeader = data["isLead"].asBoolean
        ContactSelectData.clearData()
    }

    /** Runs the main looper while server answers come back from IO threads, until [done] or ~5 s. */
    fun idle(done: () -> Boolean = { false }) {
        // At most 100 rounds: each advances the main looper 50 ms, checks done, then sleeps 20 ms
        // of real time so IO threads can post their answers.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }
}

/**
 * Base of the app's tests: after each test the X5 SDK's background thread finishes what the test's start gave it.
 * Robolectric clears every looper after a test; a write the SDK had queued then never lands and its thread keeps
 * the SDK's config locked, so the next start (MyApplication.initX5) would wait for ever.
 */
abstract class AppTest {
    @After
    fun settleX5() {
        // Posts a marker behind the work already queued on that thread and waits up to 10 s for it
        // to run; with no thread there is nothing to wait for.
        val thread = TbsDownloader.getsTbsHandlerThread() ?: return
        val done = CountDownLatch(1)
        Handler(thread.looper).post { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
    }
}
