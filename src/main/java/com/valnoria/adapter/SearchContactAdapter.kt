/*
 * Renders search results made of department headers and teacher rows, each with a check icon. The
 * icon follows the entity's isCheck flag. A header bind first stores its icon in headCheck and
 * then paints it through changeHeadCheck. A teacher row paints its own icon directly. A null
 * entity shows unchecked, and neither helper ever turns a flag on.
 */
package com.valnoria.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoria.R
import com.valnoria.entity.SubDept
import com.valnoria.entity.Teacher
import com.valnoria.utils.HideDataUtil

class SearchContactAdapter(data: MutableList<SearchMultiEntity>?) :
    BaseDelegateMultiAdapter<SearchMultiEntity, BaseViewHolder>(data) {

    /**
     * Holds the check icon of the header bound most recently; it is replaced on every header bind.
     */
    private var headCheck: ImageView? = null

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<SearchMultiEntity>() {
            override fun getItemType(data: List<SearchMultiEntity>, position: Int): Int {
                return if (data[position].itemType == SearchMultiEntity.HEADER_TYPE) SearchMultiEntity.HEADER_TYPE else SearchMultiEntity.CONTENT_TYPE
            }
        })
        getMultiTypeDelegate()
            ?.addItemType(SearchMultiEntity.HEADER_TYPE, R.layout.adapter_contact_header)
            ?.addItemType(SearchMultiEntity.CONTENT_TYPE, R.layout.adapter_contact_people)
    }

    override fun convert(holder: BaseViewHolder, item: SearchMultiEntity) {
        if (holder.itemViewType == SearchMultiEntity.HEADER_TYPE) {
            holder.getView<View>(R.id.adaThreeIvCheck)
            holder.setText(R.id.adaTvContactThreeTitle, item.subDept?.name)
            // This must run before changeHeadCheck, which paints through headCheck rather than
            // through the holder.
            headCheck = holder.getView(R.id.adaThreeIvCheck)
            changeHeadCheck(item.subDept)
        } else {
            holder.setText(R.id.adaTvTitle, item.teacher?.name)
                .setText(R.id.adaTvCode, HideDataUtil.hideCodeNo(item.teacher?.zgh))
            val checkIv = holder.getView<ImageView>(R.id.adaIvCheck)
            changeCheck(item.teacher, checkIv)
        }
    }

    /**
     * The icon mirrors subDept.isCheck; a false flag is written back as false, and a null subDept
     * leaves no state and shows the unchecked icon.
     */
    private fun changeHeadCheck(subDept: SubDept?) {
        if (subDept != null && subDept.isCheck) {
            subDept.isCheck = true
            headCheck?.setImageResource(R.drawable.ic_check)
        } else {
            subDept?.isCheck = false
            headCheck?.setImageResource(R.drawable.ic_uncheck)
        }
    }

    /**
     * Same rule as changeHeadCheck, but the ImageView is passed in, so each teacher row paints its
     * own icon.
     */
    private fun changeCheck(teacher: Teacher?, checkIv: ImageView) {
        if (teacher != null && teacher.isCheck) {
            teacher.isCheck = true
            checkIv.setImageResource(R.drawable.ic_check)
        } else {
            teacher?.isCheck = false
            checkIv.setImageResource(R.drawable.ic_uncheck)
        }
    }


}
