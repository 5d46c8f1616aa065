/*
 * Binds a review list of date headers and meeting rows. The header and grouping steps match
 * MeetingLstAdapter. Each meeting row also shows its audit status name, with a color picked from
 * auditStatus. Rows here have no join button and no click listener, so binding needs no extra
 * setup. The layout for each row is picked by the delegate registered in init from the row's
 * itemType.
 */
package com.valnoria.adapter

import android.graphics.Color
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.huawei.hwmconf.presentation.util.DateUtil
import com.valnoria.R
import com.valnoria.utils.XjdDateUtil
import com.valnoria.utils.dp2px
import com.valnoria.utils.meetingType
import com.valnoria.utils.platformRes

class TodoReviewAdapter(data: MutableList<TodoReviewMulti>?) :
    BaseDelegateMultiAdapter<TodoReviewMulti, BaseViewHolder>(data) {

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<TodoReviewMulti>() {
            override fun getItemType(data: List<TodoReviewMulti>, position: Int): Int {
                // Only HEADER_TYPE selects the date layout; every other itemType value is bound as
                // a review row.
                return if (data[position].itemType == TodoReviewMulti.HEADER_TYPE) TodoReviewMulti.HEADER_TYPE else TodoReviewMulti.CONTENT_TYPE
            }
        })
        getMultiTypeDelegate()
            ?.addItemType(TodoReviewMulti.HEADER_TYPE, R.layout.adapter_meeting_lst_date)
            ?.addItemType(TodoReviewMulti.CONTENT_TYPE, R.layout.adapter_todo_review)
    }

    override fun convert(holder: BaseViewHolder, item: TodoReviewMulti) {
        if (holder.itemViewType == TodoReviewMulti.HEADER_TYPE) {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // indexOf finds the row by equals; only a header at index 0 drops its top margin, and
            // any later header is spaced by 12.dp2px.
            if (data.indexOf(item) == 0) {
                params.topMargin = 0
            } else {
                params.topMargin = 12.dp2px
            }
            holder.itemView.layoutParams = params
            holder.setText(R.id.adaTvMeetingDate, item.meetingTime.toString())//会议显示时间
        } else {//会议内容
            var nextPos = this.data.indexOf(item) + 1
            // Example: for [header, A, header, B], A is followed by a header and gets
            // layer_meeting_content, and B is last, so the check below gives it the same
            // background.
            if (nextPos < this.data.size) {
                if (this.data[nextPos].itemType == TodoReviewMulti.HEADER_TYPE) {
                    holder.itemView.setBackgroundResource(R.drawable.layer_meeting_content)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.underline)
                }
            }
            // The last row closes its group too.
            if (nextPos == data.size) {
                holder.itemView.setBackgroundResource(R.drawable.layer_meeting_content)
            }
            val startTime = XjdDateUtil.convertStringToDate(
                item.meetingLstItem?.startTime,
                "yyyy年MM月dd日 HH:mm"
            )
            val endTime = XjdDateUtil.convertStringToDate(
                item.meetingLstItem?.endTime,
                "yyyy年MM月dd日 HH:mm"
            )
            // A nonzero day span between start and end is shown as a suffix, so 2 becomes "+2"; a
            // same-day item clears it.
            val diffDays = XjdDateUtil.differentDays(startTime, endTime)
            // A start of 1 March 09:00 and an end of 3 March 10:00 would give 2, shown as "+2", if
            // differentDays counts calendar days.
            if (diffDays != 0) {
                holder.setText(R.id.adaTvDiffDay, "+$diffDays")
            } else {
                holder.setText(R.id.adaTvDiffDay, "")
            }
            // Both times are reparsed from the stored pattern and reduced to hour and minute, so
            // any date change is shown only by the suffix above.
            val startDate = DateUtil.formatTime(
                item.meetingLstItem?.startTime,
                "yyyy年MM月dd日 HH:mm",
                "HH:mm"
            )
            val endDate = DateUtil.formatTime(
                item.meetingLstItem?.endTime,
                "yyyy年MM月dd日 HH:mm",
                "HH:mm"
            )

            // Null texts from a missing Meeting pass through the setText calls, but the !! on the
            // media-type icon throws NullPointerException for such a row.
            holder.setText(R.id.adaTVMeetingName, item.meetingLstItem?.subject)
                .setText(R.id.adaTvStartTime, startDate)
                .setText(R.id.adaTvEndTime, endDate)
                .setText(R.id.adaTvBookPeople, item.meetingLstItem?.hostsName)
                .setText(R.id.adaTvMeetingType, item.meetingLstItem?.jdMeetingType)
                .setText(R.id.adaTVReviewState, item.meetingLstItem?.auditStatusName)
                .setTextColor(
                    R.id.adaTVReviewState,
                    when (item.meetingLstItem?.auditStatus) {
                        // auditStatus 0 gets the parsed color, -1 gets red, and any other value,
                        // including 1 or a null status, falls to light gray.
                        0 -> Color.parseColor("#02C874")
                        -1 -> Color.RED
                        else -> Color.LTGRAY
                    }
                )
                .setImageResource(
                    R.id.adaIVMeetingType,
                    item.meetingLstItem?.let { it.mediaTypes.meetingType }!!
                )
                .setImageResource(
                    R.id.adaIvPlatform,
                    item.meetingLstItem?.platform?.let { it.platformRes } ?: 0
                )
        }
    }

}
