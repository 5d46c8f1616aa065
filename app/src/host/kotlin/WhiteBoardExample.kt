// Example of WhiteBoardView (the TENCENT SDK's whiteboard control) on its stand-in engine, hosted by Robolectric.
// Run: mvn -B -q test -Dtest=WhiteBoardExample -Dsurefire.failIfNoSpecifiedTests=false
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.RelativeLayout
import com.tencent.tmboard.sdk.util.JniUtil
import com.tencent.tmboard.sdk.view.SaveCurBoardCallback
import com.tencent.tmboard.sdk.view.WhiteBoardView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WhiteBoardExample {
    /**
     * Runs every task already due on the main looper without moving the clock, so posted view work
     * finishes before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun touch(board: WhiteBoardView, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now. The idle after dispatch lets anything the board
        // posted in reply run before the next event.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        idle()
    }

    @Test
    fun run() {
        // A bare Activity hosts the board, so only the layout built below is on screen.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = RelativeLayout(activity)
        activity.setContentView(root)
        // An empty attribute set builds the board as if it were inflated with no attributes.
        val board = WhiteBoardView(activity, Robolectric.buildAttributeSet().build())
        // -1 is MATCH_PARENT for both sides, so the board fills root once it is laid out.
        root.addView(board, RelativeLayout.LayoutParams(-1, -1))
        // Idling before reading the size lets any posted layout work run first.
        idle()
        println("board measured ${board.width}x${board.height}")
        board.open(0)
        println("board open: ${JniUtil.boardOpen}")

        // Down, move and up trace one stroke through (40,40), (120,90) and (200,140).
        // JniUtil.strokes then shows which of these points the engine kept.
        touch(board, MotionEvent.ACTION_DOWN, 40f, 40f)
        touch(board, MotionEvent.ACTION_MOVE, 120f, 90f)
        touch(board, MotionEvent.ACTION_UP, 200f, 140f)
        println("stroke reached the engine: ${JniUtil.strokes.map { s -> s.points.map { "(${it.x},${it.y})" } }}")

        // With the text tool on, a tap is expected to add an EditText to root. box is the first
        // such child, or null if none was added, in which case setText is skipped.
        JniUtil.setToolType(JniUtil.TOOL_TYPE_TEXT)
        touch(board, MotionEvent.ACTION_DOWN, 60f, 300f)
        touch(board, MotionEvent.ACTION_UP, 60f, 300f)
        val box = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<EditText>().firstOrNull()
        println("edit box opened: ${box != null}")
        box?.setText("白板示例")
        idle()
        // A second tap away from the box at (250,400) ends the edit; the next print shows whether
        // the text reached JniUtil.texts.
        touch(board, MotionEvent.ACTION_DOWN, 250f, 400f)
        touch(board, MotionEvent.ACTION_UP, 250f, 400f)
        println("text reached the engine: ${JniUtil.texts.map { it.lines }}")

        // The callback may come from another thread, so a latch waits for it, for at most 10 s. On
        // timeout saved stays false and the last assertion fails.
        val done = CountDownLatch(1)
        var saved = false
        board.saveCurBoard("whiteboard/board.png", SaveCurBoardCallback { saved = it; done.countDown() })
        done.await(10, TimeUnit.SECONDS)
        // The relative path given to saveCurBoard is read back under the activity's filesDir.
        val file = File(activity.filesDir, "whiteboard/board.png")
        println("saveCurBoard callback saved=$saved, PNG ${file.path} (${file.length()} bytes)")
        // Both a stroke and a text must have reached the engine, and the save must report success
        // with a non-empty file.
        assertTrue(JniUtil.strokes.isNotEmpty() && JniUtil.texts.isNotEmpty())
        assertTrue(saved && file.length() > 0)
    }
}
