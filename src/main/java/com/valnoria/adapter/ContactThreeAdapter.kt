/*
 * Shows contacts as a list mixing header rows, each for a SubDept, and people rows, each for a
 * Teacher, with the layout picked from each entity's itemType. Binding a row draws its check icon
 * from the isCheck flag of its teacher or department. While binding people rows, the adapter keeps
 * attendedLst as the checked teachers without duplicates, and moves checkedCount by one.
 */
package com.valnoria.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnoria.R
import com.valnoria.entity.SubDept
import com.valnoria.entity.Teacher
import com.valnoria.utils.HideDataUtil

class ContactThreeAdapter(data: MutableList<ContactThreeMultiEntity>?) :
    BaseDelegateMultiAdapter<ContactThreeMultiEntity, BaseViewHolder>(data) {

    /**
     * A teacher is added once, when bound checked, and removed when bound unchecked.
     */
    var attendedLst = mutableListOf<Teacher>()
    /**
     * Moves by one on each people-row bind: up for a checked teacher, down for an unchecked or
     * null one.
     */
    var checkedCount=0

    /**
     * Icon of the most recently bound header row, which changeHeadCheck draws into.
     */
    private var headCheck: ImageView?=null

    private fun changeCheck(index: Int, teacher: Teacher?, checkIv: ImageView) {
        if(teacher!=null &&teacher.isCheck){
            teacher.isCheck=true
            checkedCount++
            checkIv.setImageResource(R.drawable.ic_check)
            if(!attendedLst.contains(teacher)){
                attendedLst.add(teacher)
            }
        }else{
            teacher?.isCheck=false
            checkedCount--
            checkIv.setImageResource(R.drawable.ic_uncheck)
            // A null teacher skips the removal.
            if(teacher?.let { attendedLst.contains(it) }==true){
                attendedLst.remove(teacher)
            }
        }

    }

    private fun changeHeadCheck(subDept: SubDept?) {
        if(subDept!=null &&subDept.isCheck){
            subDept.isCheck=true
            headCheck?.setImageResource(R.drawable.ic_check)
        }else{
            subDept?.isCheck=false
            headCheck?.setImageResource(R.drawable.ic_uncheck)
        }
    }

    private var attendListener: ((MutableSet<Teacher>)->Unit)?=null
    fun setOnAttendListener(listener:((MutableSet<Teacher>)->Unit)){
        attendListener=listener
    }

    override fun convert(holder: BaseViewHolder, item: ContactThreeMultiEntity) {
        when (holder.itemViewType) {
            ContactThreeMultiEntity.HEADER_TYPE -> {
                holder.setText(
                    R.id.adaTvContactThreeTitle, item.subDept?.name
                )
                // Kept for changeHeadCheck; with several headers, only the last bound one is held.
                headCheck=holder.getView(R.id.adaThreeIvCheck)
                changeHeadCheck(item.subDept)
            }
            else -> {
                var index = data.indexOf(item)
                holder.setText(R.id.adaTvTitle, item.teacher?.name)
                    .setText(R.id.adaTvCode, HideDataUtil.hideCodeNo(item.teacher?.zgh ?: null))
                var checkIv = holder.getView<ImageView>(R.id.adaIvCheck)
                changeCheck(index = index, teacher = item.teacher, checkIv)
            }

        }
    }


    //定义item的类型
    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<ContactThreeMultiEntity>() {

            // Any itemType other than HEADER_TYPE (0) becomes a people row, so 5 maps to
            // CONTENT_TYPE.
            override fun getItemType(data: List<ContactThreeMultiEntity>, position: Int): Int {
                return if (data[position].itemType == ContactThreeMultiEntity.HEADER_TYPE) {
                    ContactThreeMultiEntity.HEADER_TYPE
                } else {
                    ContactThreeMultiEntity.CONTENT_TYPE
                }
            }
        })

        // Registers a layout for each of the two types that getItemType can return.
        getMultiTypeDelegate()
            ?.addItemType(ContactThreeMultiEntity.HEADER_TYPE, R.layout.adapter_contact_header)
            ?.addItemType(ContactThreeMultiEntity.CONTENT_TYPE, R.layout.adapter_contact_people)

    }


}
