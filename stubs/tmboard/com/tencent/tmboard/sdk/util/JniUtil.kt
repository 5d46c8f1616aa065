// Stand-in for the TENCENT whiteboard engine's JniUtil, the bridge to its native renderer: not the real engine.
// It keeps the board state it is given (open board, tool, strokes, text) in public fields and draws strokes and
// text plainly into the bitmap the view handed it. There is no other party to share the board with.
package com.tencent.tmboard.sdk.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import com.tencent.tmboard.sdk.base.TextEditInfo
import com.tencent.tmboard.sdk.view.WhiteBoardView

object JniUtil {
    /** Tools for which a touch writes text or selects instead of drawing a stroke. */
    const val TOOL_TYPE_SELECT = 5
    const val TOOL_TYPE_TEXT = 7

    /** A stroke on the board: its points, drawn with the pen or the highlighter. */
    class Stroke(val highlighter: Boolean) {
        val points = mutableListOf<PointF>()
    }

    /** Text on the board: its lines and the top-left corner of its box. */
    class BoardText(val lines: List<String>, val x: Float, val y: Float)

    var boardOpen = false
    var boardType = 0
    val strokes = mutableListOf<Stroke>()
    val texts = mutableListOf<BoardText>()
    var editing: BoardText? = null
    var textLayer: Bitmap? = null
    var boardColor = Color.WHITE
    var highlighter = false

    private var toolType = 0
    private var view: View? = null
    private var board: Bitmap? = null
    private var background: Bitmap? = null
    private var backgroundRect = Rect()
    private var density = 1f
    private val activeStrokes = mutableMapOf<Int, Stroke>()
    private const val FONT_SIZE = 28f

    fun openBoard(type: Int) {
        boardOpen = true
        boardType = type
    }

    fun closeBoard(isClearBoard: Boolean) {
        boardOpen = false
        activeStrokes.clear()
        if (isClearBoard) resetBoard()
    }

    fun resetBoard() {
        strokes.clear()
        texts.clear()
        editing = null
        activeStrokes.clear()
        render()
    }

    fun initWhiteBoardView(view: View, width: Int, height: Int, bitmap: Bitmap) {
        this.view = view
        board = bitmap
        render()
    }

    fun initConfiguration(width: Int, height: Int, density: Float) {
        this.density = density
    }

    fun updateBitmap(width: Int, height: Int, bitmap: Bitmap) {
        board = bitmap
        render()
    }

    fun updateBitmapByPosition(width: Int, height: Int, bitmap: Bitmap, position: Int) {
        val canvas = Canvas(bitmap)
        val source = board
        if (source == null || source.isRecycled) {
            canvas.drawColor(boardColor)
        } else {
            canvas.drawBitmap(source, null, Rect(0, 0, width, height), Paint(Paint.FILTER_BITMAP_FLAG))
        }
    }

    fun setBackgroundColor(color: Int) {
        boardColor = color
        render()
    }

    fun setBackgroundBitmap(bitmap: Bitmap, width: Int, height: Int) {
        background = bitmap
        backgroundRect = Rect(0, 0, width, height)
        render()
    }

    fun setHightLighterEnabled(enabled: Boolean) {
        highlighter = enabled
    }

    /** The engine tells the board view of a tool change (update action 3), as it does after its own changes. */
    fun setToolType(type: Int) {
        toolType = type
        (view as? WhiteBoardView)?.onConfigChangeUpdate(3)
    }

    fun getToolType(): Int = toolType

    fun getTextFontStyle(): Int = 0

    fun getTextFontColor(): Int = Color.BLACK

    fun getTextFontSize(): Float = FONT_SIZE

    fun tapMultiFingersDown(x: Float, y: Float, pointerId: Int) {
        if (!boardOpen || toolType == TOOL_TYPE_TEXT || toolType == TOOL_TYPE_SELECT) return
        val stroke = Stroke(highlighter)
        stroke.points.add(PointF(x, y))
        activeStrokes[pointerId] = stroke
        strokes.add(stroke)
        render()
    }

    fun tapMultiFingersMoved(x: FloatArray, y: FloatArray, pointerIds: IntArray) {
        for (i in pointerIds.indices) {
            activeStrokes[pointerIds[i]]?.points?.add(PointF(x[i], y[i]))
        }
        render()
    }

    fun tapMultiFingersUp(x: Float, y: Float, pointerId: Int) {
        activeStrokes.remove(pointerId)?.points?.add(PointF(x, y)) ?: return
        render()
    }

    /** A layer for the text being typed; the text is drawn onto the board itself. */
    fun addCanvasLayer(bitmap: Bitmap?) {
        textLayer = bitmap
    }

    fun deleteCanvasLayer() {
        textLayer = null
    }

    fun drawText(text: String, startX: Float, startY: Float) {
        editing = BoardText(listOf(text), startX, startY)
        render()
    }

    fun editingText(lines: Array<String?>, startX: Float, startY: Float) {
        editing = BoardText(lines.filterNotNull(), startX, startY)
        render()
    }

    /** The text being typed becomes part of the board. */
    fun endEditText() {
        editing?.takeIf { it.lines.any { line -> line.isNotEmpty() } }?.let { texts.add(it) }
        editing = null
        render()
    }

    /** The text whose box holds (x, y) is taken off the board to be edited; "" when there is none. */
    fun enterEditText(x: Float, y: Float): TextEditInfo {
        val paint = textPaint()
        val hit = texts.lastOrNull { t ->
            val width = t.lines.maxOf { paint.measureText(it) }
            x >= t.x && x <= t.x + width && y >= t.y && y <= t.y + paint.fontSpacing * t.lines.size
        } ?: return TextEditInfo("", x, y, 0f)
        texts.remove(hit)
        editing = hit
        render()
        return TextEditInfo(hit.lines.joinToString("\n"), hit.x, hit.y, hit.lines.maxOf { paint.measureText(it) })
    }

    /** Nothing to send: there is no other party on this board. */
    fun dynamicSendViewData() {}

    /** Nothing to receive: there is no other party on this board. */
    fun UpdateCooperationData() {}

    private fun textPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = getTextFontColor()
        textSize = FONT_SIZE * density
    }

    private fun render() {
        val target = board ?: return
        if (target.isRecycled) return
        val canvas = Canvas(target)
        canvas.drawColor(boardColor)
        background?.takeUnless { it.isRecycled }?.let { canvas.drawBitmap(it, null, backgroundRect, null) }
        val pen = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        for (stroke in strokes) {
            pen.color = if (stroke.highlighter) Color.argb(128, 255, 235, 59) else Color.BLACK
            pen.strokeWidth = (if (stroke.highlighter) 12f else 3f) * density
            val points = stroke.points
            val path = Path()
            path.moveTo(points[0].x, points[0].y)
            // A tap without movement still leaves a dot.
            if (points.size == 1) path.lineTo(points[0].x + 0.1f, points[0].y)
            for (p in points.drop(1)) path.lineTo(p.x, p.y)
            canvas.drawPath(path, pen)
        }
        val paint = textPaint()
        for (t in texts + listOfNotNull(editing)) {
            t.lines.forEachIndexed { i, line -> canvas.drawText(line, t.x, t.y - paint.ascent() + i * paint.fontSpacing, paint) }
        }
        view?.postInvalidate()
    }
}
