/*
 * Robolectric test of the whiteboard's text tool. A tap places a text and adds an EditText to the
 * layout; the test types into it and commits it by tapping elsewhere. It then switches to the
 * select tool and double-taps the stored text to edit it again, checking that the appended text
 * comes through and the x position is unchanged.
 */
package com.tencent.tmboard.sdk.view

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.RelativeLayout
import com.tencent.tmboard.sdk.util.JniUtil
import com.valnoria.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WhiteBoardViewTest : AppTest() {
    /**
     * Runs everything queued on the main looper, so posted view updates happen before the next
     * step reads the layout.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(board: WhiteBoardView, x: Float, y: Float, at: Long) {
        board.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0))
        board.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun textEditedAfterADoubleTapKeepsItsPlace() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = RelativeLayout(activity)
        activity.setContentView(root)
        val board = WhiteBoardView(activity, Robolectric.buildAttributeSet().build())
        root.addView(board, RelativeLayout.LayoutParams(-1, -1))
        idle()
        board.open(0)
        JniUtil.texts.clear()
        JniUtil.setToolType(JniUtil.TOOL_TYPE_TEXT)
        tap(board, 60f, 300f, 1_000)
        (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<EditText>().single().setText("课表")
        idle()
        tap(board, 250f, 400f, 2_000)
        val text = JniUtil.texts.single()

        JniUtil.setToolType(JniUtil.TOOL_TYPE_SELECT)
        // Two taps 150 ms apart at the text's stored point form the double tap; each tap lasts 50
        // ms from down to up.
        tap(board, text.x, text.y, 3_000)
        tap(board, text.x, text.y, 3_150)
        (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<EditText>().single().append("一")
        assertEquals(listOf("课表一"), JniUtil.editing!!.lines)
        assertEquals(text.x, JniUtil.editing!!.x)
    }
}
