/*
 * Lists possibly null Teacher entries in the caller's row layout, which needs adaTvName; a null
 * teacher or name shows empty text.
 */
package com.valnoria.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoria.R
import com.valnoria.entity.Teacher

class ChoosePeopleAdapter(layoutResId: Int, data: MutableList<Teacher?>?) :
    BaseQuickAdapter<Teacher?, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: Teacher?) {
        holder.setText(R.id.adaTvName, item?.name ?: "")
    }
}
