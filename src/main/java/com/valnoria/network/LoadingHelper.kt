/*
 * Shows a full-screen loading overlay on the current activity, reusing a view already in its
 * window or inflating one and adding it. createLoading and cancelLoading share one loadView field,
 * so cancelling hides whichever overlay was shown last. cancelDialog hides it when a lifecycle
 * this object observes reaches ON_PAUSE.
 */
package com.valnoria.network

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.valnoria.R
import com.valnoria.base.MyApplication
import org.jetbrains.anko.matchParent
import java.lang.ref.WeakReference

object LoadingHelper: LifecycleObserver {


    private lateinit var loadView:View

    fun createLoading(){
        val context = MyApplication.getCurActivity()
        val contextWef = WeakReference(context)
        val loadingWindowView = contextWef.get()?.window?.findViewById<FrameLayout>(R.id.flyLoadingDialog)
        if (loadingWindowView!= null){
            loadView = loadingWindowView
        }else{
            // A null parent is passed because addContentView below supplies the match-parent
            // layout params.
            val layoutInflator = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            loadView = layoutInflator.inflate(R.layout.loading_dialog_view,null,false)
            contextWef.get()?.window?.addContentView(loadView, FrameLayout.LayoutParams(
                matchParent, matchParent))

        }
        loadView.visibility = View.VISIBLE
        // A clickable, focusable overlay takes touches, so views underneath can't be tapped while
        // it shows.
        loadView.isClickable = true
        loadView.isFocusable = true
    }

    fun cancelLoading(){
        // Guards against cancelling before createLoading has ever set the field.
        if (this::loadView.isInitialized){
            loadView.visibility = View.GONE
            loadView.isClickable = false
            loadView.clearFocus()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun cancelDialog() {
        cancelLoading()
    }
}
