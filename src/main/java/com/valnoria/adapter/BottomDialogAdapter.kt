/*
 * Shows each string of the given array as one text row; the array is copied into a new mutable
 * list.
 */
package com.valnoria.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoria.R

class BottomDialogAdapter(data: Array<String>) : BaseQuickAdapter<String,
        BaseViewHolder>(R.layout.adapter_bottom_dialog, data.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.adaBottomTV, item)
    }
}
