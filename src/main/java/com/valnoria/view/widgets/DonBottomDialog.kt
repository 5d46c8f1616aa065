/*
 * Shows a bottom sheet dialog listing the given strings. setData inflates a new content layout,
 * shows the sheet if it is not already showing, and fills the list through a BottomDialogAdapter.
 * Tapping a row passes that row's text to the listener and then cancels the sheet. The tvCancel
 * view and the inflated cancel footer only cancel it. The listener is read at tap time, so
 * setOnclickListener may be called before or after setData.
 */
package com.valnoria.view.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.valnoria.R
import com.valnoria.adapter.BottomDialogAdapter

class DonBottomDialog constructor(val context: Context) {
    private val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(context)
    /**
     * Looked up in the current bottomView on each use, so it must not be read before initDialog has
     * assigned bottomView.
     */
    private val recyclerView: RecyclerView get() = bottomView.findViewById<RecyclerView>(R.id.rvBottom)

    private lateinit var bottomView: View
    private lateinit var mAdapter: BottomDialogAdapter

    private var listener:((String) -> Unit) ?= null //监听按钮点击事件

    fun setOnclickListener(listener: (String) -> Unit){ //列表项点击事件监听
        this.listener = listener
    }

    /**
     * Each call replaces the whole content view, so the adapter, divider and footer start over
     * instead of stacking onto an earlier list.
     */
    fun setData(list: Array<String>): DonBottomDialog {
        initDialog()
        mAdapter = BottomDialogAdapter(list)
        recyclerView.adapter = this.mAdapter
        val decoration = DividerItemDecoration(context,DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(decoration)
        mAdapter.setOnItemClickListener(){adapter, _, i ->
            val s = adapter.data[i].toString()
            listener?.invoke(s)
            bottomSheetDialog.cancel()
        }
        val view = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_cancel,null,false)
        view.setOnClickListener {
            bottomSheetDialog.cancel()
        }
        mAdapter.addFooterView(view)
        return this
    }

    private fun initDialog() {
        bottomView = LayoutInflater.from(context).inflate(R.layout.bottom_dialog,null,false)
        bottomSheetDialog.setContentView(bottomView)
        bottomView.findViewById<TextView>(R.id.tvCancel).setOnClickListener { bottomSheetDialog.cancel() }
        // If the sheet is already open when this runs again, only its content is swapped.
        if(!bottomSheetDialog.isShowing)
            bottomSheetDialog.show()

    }
}
