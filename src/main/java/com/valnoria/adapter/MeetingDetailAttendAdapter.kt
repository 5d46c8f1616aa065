/*
 * Shows attendees read-only in the adapter_attend row with name and masked code; that layout's
 * remove button is always hidden, and this adapter registers no child click.
 */
package com.valnoria.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoria.R
import com.valnoria.entity.Teacher
import com.valnoria.utils.HideDataUtil

class MeetingDetailAttendAdapter(data: MutableList<Teacher>?) :
    BaseQuickAdapter<Teacher, BaseViewHolder>(R.layout.adapter_attend, data) {

    override fun convert(holder: BaseViewHolder, item: Teacher) {
        holder.setText(R.id.adaTvAttendName, item.name)
            .setText(R.id.adaTvAttendCode, HideDataUtil.hideCodeNo(item.zgh))
        holder.setGone(R.id.btnAttendRemove, true)
    }

}
