/*
 * Shows teachers as contact rows with name, masked code and a check icon drawn from each teacher's
 * isCheck flag; binding leaves the flag as it was, so toggling it and rebinding the row updates
 * the icon.
 */
package com.valnoria.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoria.R
import com.valnoria.entity.Teacher
import com.valnoria.utils.HideDataUtil

class LeaderContactAdapter(data: MutableList<Teacher>?) :
    BaseQuickAdapter<Teacher, BaseViewHolder>(R.layout.adapter_contact_people, data) {

    /**
     * A null item shows unchecked.
     */
    private fun changeCheck(item:Teacher?,checkIv:ImageView){
        if(item!=null &&item.isCheck){
            item.isCheck=true
            checkIv.setImageResource(R.drawable.ic_check)
        }else{
            item?.isCheck=false
            checkIv.setImageResource(R.drawable.ic_uncheck)
        }

    }

    override fun convert(holder: BaseViewHolder, item: Teacher) {
        holder.setText(R.id.adaTvTitle, item.name)
            .setText(R.id.adaTvCode, HideDataUtil.hideCodeNo(item.zgh))
        changeCheck(item,holder.getView(R.id.adaIvCheck))
    }

}
