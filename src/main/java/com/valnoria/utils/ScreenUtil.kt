/*
 * Pixel-size helpers: dp2px converts with the system display density and truncates toward zero,
 * and getStatusBarHeight looks up the platform dimension by name.
 */
package com.valnoria.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * dp to px with the system display metrics, so it works before an activity has its resources
 * (ContactActivity reads getDp while it is being constructed) and in adapters without a context.
 */
val Int.dp2px: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()

/**
 * The same conversion in function form; e.g. 10 dp at density 2.5 gives 25 px, and 3 dp at density
 * 1.5 gives 4.5, truncated to 4.
 */
fun getDp(dp: Int): Int = dp.dp2px

/**
 * The platform's status_bar_height dimension, or 0 where it has none.
 */
fun getStatusBarHeight(context: Context): Int {
    val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
}
