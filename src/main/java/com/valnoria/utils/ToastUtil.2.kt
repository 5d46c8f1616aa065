package com.valnoria.utils

import android.content.Context
import android.widget.Toast

/**
 * Nothing is shown when ToastUtil.getInstance returns null.
 */
fun Context.showToast(txt: String, duration: Int = Toast.LENGTH_SHORT) {
    ToastUtil.getInstance(this)?.show(txt, duration)
}

fun Context.showToast(txt: Int, duration: Int = Toast.LENGTH_SHORT) {
    // The number itself is shown as text, not looked up as a resource.
    ToastUtil.getInstance(this)?.show(txt.toString(), duration)
}
