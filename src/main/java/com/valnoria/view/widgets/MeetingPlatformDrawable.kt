/*
 * A View that stores a platform name and a background color, which stays black until setColor
 * changes it; onDraw adds nothing to View's own drawing.
 */
package com.valnoria.view.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class MeetingPlatformDrawable : View {
    private var platformName: String = ""
    private var bgColor = Color.BLACK

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setPlatformName() {

    }

    fun setColor(color: Int) {
        bgColor = color
    }

    /**
     * The Paint built here is a local variable, so its color never reaches onDraw.
     */
    fun initPaint() {
        val paint = Paint()
        paint.color = bgColor
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

    }

    fun build() {

    }
}
