/*
 * Draws a rounded white panel with a grey border and a triangular arrow above it, and the child
 * items are drawn over that. Sizes are fixed dp values converted with the system density. The
 * constructor reserves the arrow's height as extra top padding. onDraw fills and strokes the
 * rounded rect below that band, then fills the arrow over the border. arrowPosition is the only
 * setting that changes after construction.
 */
package com.valnoria.view.widgets.bubblelayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import com.valnoria.utils.dp2px

/**
 * A vertical menu drawn as a white bubble with an arrow on its top edge. The arrow points up at
 * the view the popup drops down from; setArrowPosition places it.
 */
class BubbleLayout : LinearLayout {

    private val arrowWidth = 12.dp2px.toFloat()
    private val arrowHeight = 6.dp2px.toFloat()
    private val cornerRadius = 6.dp2px.toFloat()

    /**
     * Distance of the arrow's tip from the bubble's right edge, in px: the popup is aligned by its
     * right edge, so this stays right when the menu's width changes.
     */
    private var arrowPosition = 20.dp2px.toFloat()

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f
        color = Color.parseColor("#E3E3E3")
    }
    private val path = Path()
    private val rect = RectF()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = VERTICAL
        // ViewGroups skip onDraw by default; this turns it on so the bubble gets painted.
        setWillNotDraw(false)
        // The arrow takes room above the items.
        setPadding(paddingLeft, paddingTop + arrowHeight.toInt(), paddingRight, paddingBottom)
    }

    fun setArrowPosition(position: Float) {
        // invalidate redraws with the new tip; the padding stays the same because the arrow's
        // height does not change.
        arrowPosition = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The 0.5 px insets keep the 1 px stroke wholly inside the view instead of half clipped at
        // the edges.
        rect.set(0.5f, arrowHeight, w - 0.5f, h - 0.5f)
        // The tip is kept over the straight part of the top edge.
        val min = cornerRadius + arrowWidth / 2
        // At density 1, min is 6 + 6 = 12. A 200 px bubble with arrowPosition 20 puts the tip at
        // 180, and arrowPosition 5 is clamped from 195 to 188. On a 20 px bubble the upper bound 8
        // is raised to 12, so coerceIn never gets a range whose minimum exceeds its maximum, which
        // would throw.
        val tipX = (w - arrowPosition).coerceIn(min, (w - min).coerceAtLeast(min))
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint)
        // Drawn last, so the arrow covers the border line at its base.
        path.reset()
        // The +1 puts the base below the stroke at y = arrowHeight, leaving no grey line across
        // the arrow's opening.
        path.moveTo(tipX - arrowWidth / 2, arrowHeight + 1)
        path.lineTo(tipX, 0f)
        path.lineTo(tipX + arrowWidth / 2, arrowHeight + 1)
        path.close()
        canvas.drawPath(path, fillPaint)
        super.onDraw(canvas)
    }
}
