// Stand-in for the app's meeting server and sign-in page (not the real server): HTTP on the JDK's HttpServer, reached as a proxy.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's absolute URLs (http://meeting-server.example/Server/...) arrive through the JVM proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=[port]); only the path of the request URI is read.
 * /Server/App/Android/Authorize is the sign-in page; every other path needs an X-TOKEN it issued.
 */
class StubServer private constructor(private val store: Store, port: Int) {
    private val pool: ExecutorService = Executors.newCachedThreadPool()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = http.address.port
    val meetings: List<Meeting> get() = synchronized(store) { store.meetings.toList() }
    /** issued token -> staff number */
    val tokens: Map<String, String> get() = synchronized(store) { store.tokens.toMap() }
    /** the form of each invitation sent */
    val invitations: List<Map<String, String>> get() = synchronized(store) { store.invitations.toList() }

    init {
        http.createContext("/") { handle(it) }
        http.executor = pool
        http.start()
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/Server")
            val f = params(ex.requestURI.rawQuery) + params(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            if (path == "/App/Android/Authorize") {
                if (ex.requestMethod == "POST") send(ex, 200, gson.toJson(synchronized(store) { store.login(f["zgh"].orEmpty()) }))
                else send(ex, 200, PAGE, "text/html")
                return
            }
            val user = synchronized(store) { store.tokens[ex.requestHeaders.getFirst("X-TOKEN").orEmpty()] }
            if (user == null) return send(ex, 401, gson.toJson(Resp(null, "登录已失效，请重新登录", false)))
            val resp = synchronized(store) { store.call(path, f, user) }
            if (resp == null) send(ex, 404, gson.toJson(Resp(null, "接口不存在", false)))
            else send(ex, 200, gson.toJson(resp))
        } catch (e: Exception) {
            runCatching { send(ex, 500, gson.toJson(Resp(null, e.toString(), false))) }
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "$type;charset=UTF-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun params(text: String?): Map<String, String> = text.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        val key = if (i < 0) it else it.substring(0, i)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(if (i < 0) "" else it.substring(i + 1), "UTF-8")
    }

    companion object {
        private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        /** port 0 takes a free port; [seed] defaults to stubs/server/seed.json found upwards from the working directory */
        fun start(port: Int = 0, seed: File = findSeed()): StubServer =
            StubServer(Store(gson.fromJson(seed.readText(), Seed::class.java)), port)

        fun findSeed(): File {
            System.getProperty("stubserver.seed")?.let { return File(it) }
            var dir: File? = File("").absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/server/seed.json")
                if (f.isFile) return f
                dir = dir.parentFile
            }
            error("stubs/server/seed.json not found above ${File("").absolutePath}")
        }

        /** The sign-in form; its script hands the answer to the app's bridge XJApi.loginSuccessCallBack(json). */
        private val PAGE = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>统一身份认证</title></head><body>
<form id="f" method="post"><label>工号 <input name="zgh" id="zgh"></label> <button type="submit">登录</button></form>
<script>document.getElementById('f').onsubmit=function(e){e.preventDefault();var x=new XMLHttpRequest();
x.open('POST',location.href);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');
x.onload=function(){if(window.XJApi)XJApi.loginSuccessCallBack(x.responseText);else document.body.textContent=x.responseText;};
x.send('zgh='+encodeURIComponent(document.getElementById('zgh').value));};</script></body></html>"""
    }
}

/** Starts the server on args[0] (default 18089) and blocks. */
fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toIntOrNull() ?: 18089)
    println("Stand-in meeting server on 127.0.0.1:${server.port}; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=${server.port}")
    Thread.currentThread().join()
}
