/*
 * Shows and hides the soft keyboard through InputMethodManager. Hiding works through a window
 * token, so the view must already be attached. Showing uses SHOW_IMPLICIT, which marks the request
 * as not coming directly from the user.
 */
package com.valnoria.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun hideSoftInputWord(editText: EditText) {
    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // A view that is not attached has a null token, and the call then hides nothing.
    imm.hideSoftInputFromWindow(editText.windowToken, 0)
}

fun showSoftInputWord(editText: EditText) {
    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Hides the keyboard of whatever view holds the focus in the activity's window.
 */
fun windowHideSoftInput(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The decor view is the fallback when nothing has focus, so a window token is still passed.
    val view = activity.currentFocus ?: activity.window.decorView
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
