/*
 * Draws a solid blue header shape across the full width: a rectangle from the top down to 30dp
 * above the bottom, closed off by the lower half of an oval that spans the last 60dp. onMeasure
 * records the spec sizes and the two cut-off heights. onDraw rebuilds the paint, path and bounds
 * from them on every draw, then fills the path.
 */
package com.valnoria.view.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import org.jetbrains.anko.dip
import org.jetbrains.anko.px2dip

/**
 * 身份认证的头部
 */
class IdentityAuthHead : View {
    private lateinit var mPaint: Paint
    private lateinit var mShader: LinearGradient
    private var rectYBottom: Int = 0
    private var arcYStart: Int = 0
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    private lateinit var mPath: Path
    private lateinit var mRectF: RectF
    private lateinit var mArcRectF: RectF

    constructor(context: Context) : this(
        context,
        null
    )

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun initPaint() {
        mPaint = Paint()
        // Both gradient stops are the same color, so the fill is uniform across the width.
        mShader = LinearGradient(
            0f,
            0f,
            mWidth.toFloat(),
            0f,
            intArrayOf(Color.parseColor("#3594E8"), Color.parseColor("#3594E8")),
            null,
            Shader.TileMode.CLAMP
        )
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
        mPaint.shader = mShader

        mPath = Path()
        mRectF = RectF(
            0f,
            0f,
            mWidth.toFloat(),
            rectYBottom.toFloat()
        )
        mArcRectF = RectF(
            0f,
            arcYStart.toFloat(),
            mWidth.toFloat(),
            mHeight.toFloat()
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Example: a 200dp height puts the rectangle bottom at 170dp and the oval at 140dp to
        // 200dp; the oval's lower half runs from 170dp down to the bottom and meets the rectangle
        // edge.
        rectYBottom = context.dip(context.px2dip(mHeight) - 30)
        arcYStart = context.dip(context.px2dip(mHeight) - 60)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // initPaint has to run first, because it assigns the lateinit path and rects; the new Path
        // made on each draw keeps shapes from piling up.
        initPaint()
        mPath.addRect(mRectF, Path.Direction.CCW)
        // The 0 to 180 degree sweep runs clockwise through the bottom of the oval, so filling the
        // path gives the rounded lower edge.
        mPath.addArc(mArcRectF, 0f, 180f)
        canvas.drawPath(mPath, mPaint)
    }
}
