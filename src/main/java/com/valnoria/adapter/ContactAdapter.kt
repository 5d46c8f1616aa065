/*
 * Binds the directory's first level: each SubDept fills an adapter_contact_dept row with its name,
 * and a null name shows as empty text.
 */
package com.valnoria.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoria.R
import com.valnoria.entity.SubDept

/**
 * 通讯录第一层：部门列表，每行显示部门名称。
 */
class ContactAdapter(data: MutableList<SubDept>?) :
    BaseQuickAdapter<SubDept, BaseViewHolder>(R.layout.adapter_contact_dept, data) {

    override fun convert(holder: BaseViewHolder, item: SubDept) {
        holder.setText(R.id.adaTvDeptName, item.name ?: "")
    }
}
