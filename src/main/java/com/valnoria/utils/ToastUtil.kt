/*
 * Shows centered toasts with a custom inflated layout, through one process-wide ToastUtil instance
 * created from the application context. The Context.showToast extensions fetch or create that
 * instance and pass it the text. The Toast object and its inflated view are created once and then
 * reused for every message.
 */
package com.valnoria.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.valnoria.R

@SuppressLint("WrongConstant")
class ToastUtil private constructor(private val context: Context) {
    private var toast: Toast? = null

    private val toastView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.toast, null, false)
    }


    private val tvText: TextView by lazy {
        toastView.findViewById(R.id.tv_toast)
    }
    /**
     * Remembers the previous text so that a repeated message can be told apart from a new one.
     */
    private var lastTxt = "@_@"

    fun show(txt: String, duration: Int) {
        if (toast == null) {
            toast = Toast(context)
        }
        tvText.text = txt
            // When the same text is shown again, the current toast is cancelled before show is
            // called. Different text only replaces the label on the reused view.
            if (txt == lastTxt) toast?.cancel()
        lastTxt = txt
        toast?.let { toast ->
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.duration = duration
            toast.view = toastView
        }

        toast?.show()
    }


    companion object {
        private var instance: ToastUtil? = null

        fun getInstance(): ToastUtil? {
            return instance
        }

        fun setInstance(instance: ToastUtil?) {
            ToastUtil.instance = instance
        }

        /**
         * Only the first context's application context is kept; later calls return the existing
         * instance and ignore their argument.
         */
        fun getInstance(context: Context): ToastUtil? {
            if (getInstance() == null) setInstance(ToastUtil(context.applicationContext))
            return getInstance()
        }
    }
}

fun Context.showToast(txt: String, duration: Int = Toast.LENGTH_SHORT) {
    ToastUtil.getInstance(this)?.show(txt, duration)
}

fun Context.showToast(txt: Int, duration: Int = Toast.LENGTH_SHORT) {
    // The Int is shown as its decimal digits, not looked up as a string resource: showToast(42)
    // displays "42".
    ToastUtil.getInstance(this)?.show(txt.toString(), duration)
}
