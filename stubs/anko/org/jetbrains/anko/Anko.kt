// Stand-in for the few Anko (org.jetbrains.anko) helpers the app calls: not the real library, which no
// registry serves. Each does the real work.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import org.jetbrains.anko.internals.AnkoInternals

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT

/** Starts activity T with one intent extra for each pair. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

/** Density-independent pixels to pixels, truncated. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

/** Pixels to density-independent pixels. */
fun Context.px2dip(px: Int): Float = px.toFloat() / resources.displayMetrics.density
