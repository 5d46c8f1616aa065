/*
 * AppCompatButton subclass whose constructors pass their arguments straight to the parent.
 */
package com.valnoria.view.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

/**
 * The app's button. It adds no behaviour; its look comes from the theme's buttonStyle, and the
 * three constructors let it be inflated from layout XML, with or without a style.
 */
class DonButton : AppCompatButton {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The three-argument form lets a caller pick a style attribute other than the default
     * buttonStyle.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
