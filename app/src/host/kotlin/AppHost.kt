// The app's start here: does the Android host's part (and, given a staff number, the sign-in page's part)
// in Robolectric. Run: mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dstaff=NUMBER]
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Native graphics mode makes the screenshots taken in shot hold real drawn pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    /**
     * Screenshots go under target/screens of the valnoria.basedir property, or of the working
     * directory when that property is unset.
     */
    private val screens = File(System.getProperty("valnoria.basedir", "."), "target/screens")
    /**
     * Numbers screenshots in the order screens were opened; e.g. the second one, taken of
     * LoginActivity, is saved as 2-LoginActivity.png.
     */
    private var shots = 0

    @Test
    fun start() {
        val server = StubServer.start(0)
        System.setProperty("http.proxyPort", server.port.toString())
        try {
            val app = RuntimeEnvironment.getApplication()
            // Finds the launcher activity as the platform would: a MAIN/LAUNCHER intent limited to
            // this package. first() throws if the manifest declares none.
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
            // setClassName fills in the component, which open needs in order to load the
            // activity's class.
            var activity = open(launch.setClassName(app, info.name))
            // An empty staff value skips the sign-in step, so the walk stops wherever the app
            // waits for input.
            val staff = System.getProperty("staff").orEmpty()
            while (true) {
                if (activity.javaClass.simpleName == "LoginActivity" && staff.isNotEmpty()) {
                    signIn(activity, server.port, staff)
                }
                // The application's queue of started activities is checked before the current
                // activity's. The loop ends when neither has one, which leaves activity as the
                // front screen.
                val next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity ?: break
                activity = open(next)
            }
            println("front: ${activity.javaClass.name}")
        } finally {
            // Stops the stub server even when a step throws.
            server.stop()
        }
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup drives the activity through create, start and resume before the looper is run.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // the main looper runs on: the splash's 3 s, server answers posted back from IO threads
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // 40 rounds of 100 ms advance the main looper by 4 s, which is more than the splash's
            // 3 s. The 25 ms sleeps add about 1 s of wall time for the other threads.
            Thread.sleep(25)
        }
        shot(activity)
        return activity
    }

    /** What the sign-in page does: posts the staff number to its form and hands the answer to XJApi. */
    private fun signIn(activity: Activity, port: Int, staff: String) {
        val con = URL("http://127.0.0.1:$port/Server/App/Android/Authorize").openConnection() as HttpURLConnection
        con.requestMethod = "POST"
        con.doOutput = true
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        con.outputStream.use { it.write("zgh=$staff".toByteArray()) }
        // Reading the input stream sends the request and waits for the whole reply; an error
        // status throws here.
        val json = con.inputStream.bufferedReader().readText()
        println("sign-in page answered: $json")
        val web = activity.findViewById<com.tencent.smtt.sdk.WebView>(com.valnoria.R.id.x5WebView)
        // The SDK WebView wraps a platform WebView. The platform view's shadow returns the object
        // the page registered as XJApi, and loginSuccessCallBack is then called on it by
        // reflection with the reply, as the page's script would.
        val bridge = shadowOf(web!!.view as android.webkit.WebView).getJavascriptInterface("XJApi")
        bridge.javaClass.getMethod("loginSuccessCallBack", String::class.java).invoke(bridge, json)
        // One second of looper time lets whatever the callback posted run before start looks for
        // the next activity.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    private fun shot(activity: Activity) {
        val root = activity.window.decorView.rootView
        // createBitmap rejects a width or height of 0, so a view not yet laid out comes out as a
        // 1x1 image instead of failing.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        screens.mkdirs()
        // The prefix increments before use, so numbering starts at 1.
        val file = File(screens, "${++shots}-${activity.javaClass.simpleName}.png")
        // PNG ignores the quality argument; 100 is there only because compress needs a value.
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.path}")
    }
}
