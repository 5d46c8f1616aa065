package com.valnoria.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoria.R
import com.valnoria.entity.Teacher
import com.valnoria.utils.HideDataUtil
import com.valnoria.view.contact.ContactSelectData

/**
 * Lists the chosen attendees with masked staff codes.
 */
class AttendAdapter(data: MutableList<Teacher>?) :
    BaseQuickAdapter<Teacher, BaseViewHolder>(R.layout.adapter_attend, data) {

    init {
        // Lets clicks on the remove button reach the child click listener; registered before any
        // row is created, since each row binds the listener when it is created.
        addChildClickViewIds(R.id.btnAttendRemove)
    }

    override fun convert(holder: BaseViewHolder, item: Teacher) {
        // The remove button is hidden for entries marked isOwn and for
        // ContactSelectData.charManTeacher, so these cannot be removed from the list.
        holder.setText(R.id.adaTvAttendName, item.name)
            .setText(R.id.adaTvAttendCode, HideDataUtil.hideCodeNo(item.zgh))
            .setGone(
                R.id.btnAttendRemove,
                item.isOwn || item == ContactSelectData.charManTeacher
            )
    }


}
