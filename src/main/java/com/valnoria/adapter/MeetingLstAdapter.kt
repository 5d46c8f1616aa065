/*
 * Binds a meeting list made of date headers and meeting rows, with the view type of each row taken
 * from its itemType by the delegate registered in init. Header rows get a top margin and the date
 * text. Meeting rows get a group-closing background, start and end shown as hour and minute with a
 * day-span suffix, and icons for media type and platform. The join button hands that row's Meeting
 * to the listener set through setJoinMeetingListener.
 */
package com.valnoria.adapter

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.huawei.hwmconf.presentation.util.DateUtil
import com.valnoria.R
import com.valnoria.entity.Meeting
import com.valnoria.utils.XjdDateUtil
import com.valnoria.utils.dp2px
import com.valnoria.utils.meetingType
import com.valnoria.utils.platformRes
import com.valnoria.view.widgets.DonButton

class MeetingLstAdapter(data: MutableList<MeetingLstMultiEntity>?) :
    BaseDelegateMultiAdapter<MeetingLstMultiEntity, BaseViewHolder>(data) {

    /**
     * When true, convert never touches the join button's visibility; when false, the button is
     * shown only if getTimeDiffDay returns true for the start time.
     */
    var isHistoryPage = false
    /**
     * Stays null until setJoinMeetingListener is called, and the safe call then makes a click do
     * nothing.
     */
    private var joinMeetingListener: ((meeting: Meeting) -> Unit)? = null

    fun setJoinMeetingListener(listener: (meeting: Meeting) -> Unit) {
        this.joinMeetingListener = listener
    }

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<MeetingLstMultiEntity>() {
            // Any itemType other than HEADER_TYPE maps to CONTENT_TYPE, so an entity with itemType
            // 7 is laid out as a meeting row.
            override fun getItemType(data: List<MeetingLstMultiEntity>, position: Int): Int {
                return if (data[position].itemType == MeetingLstMultiEntity.HEADER_TYPE) MeetingLstMultiEntity.HEADER_TYPE else MeetingLstMultiEntity.CONTENT_TYPE
            }
        })
        getMultiTypeDelegate()
            ?.addItemType(MeetingLstMultiEntity.HEADER_TYPE, R.layout.adapter_meeting_lst_date)
            ?.addItemType(MeetingLstMultiEntity.CONTENT_TYPE, R.layout.adapter_meeting_list)
    }

    /**
     * Resolved from the RecyclerView's context when the adapter is attached, so it is null before
     * that.
     */
    private var colors: List<Int>? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        colors = listOf(
            ContextCompat.getColor(recyclerView.context, R.color.primary),
            ContextCompat.getColor(recyclerView.context, R.color.orange),
            ContextCompat.getColor(recyclerView.context, R.color.green)
        )
    }

    override fun convert(holder: BaseViewHolder, item: MeetingLstMultiEntity) {
        if (holder.itemViewType == MeetingLstMultiEntity.HEADER_TYPE) {
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // The index comes from indexOf, which compares with equals, so a header at index 0
            // sits flush and any other header gets 12.dp2px of spacing.
            if (data.indexOf(item) == 0) {
                params.topMargin = 0
            } else {
                params.topMargin = 12.dp2px
            }
            holder.itemView.layoutParams = params
            holder.setText(R.id.adaTvMeetingDate, item.meetingTime.toString())//会议显示时间
        } else {
            // An item followed by a date header closes its group
            var nextPos = this.data.indexOf(item) + 1
            // Example: for [header, A, B, header, C], A gets underline because B follows, B gets
            // layer_meeting_content because a header follows, and C is caught by the last-row
            // check below.
            if (nextPos < this.data.size) {
                if (this.data[nextPos].itemType == MeetingLstMultiEntity.HEADER_TYPE) {
                    holder.itemView.setBackgroundResource(R.drawable.layer_meeting_content)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.underline)
                }
            }
            // The last row closes its group too.
            if (nextPos == data.size) {
                holder.itemView.setBackgroundResource(R.drawable.layer_meeting_content)

            }

            val startTime =
                XjdDateUtil.convertStringToDate(item.meetingLstItem?.startTime, "yyyy年MM月dd日 HH:mm")
            val endTime =
                XjdDateUtil.convertStringToDate(item.meetingLstItem?.endTime, "yyyy年MM月dd日 HH:mm")
            // A nonzero day difference between start and end is shown as a suffix, so 1 becomes
            // "+1"; a same-day meeting clears it.
            val diffDays = XjdDateUtil.differentDays(startTime, endTime)
            val isTodayMeeting =
                XjdDateUtil.getTimeDiffDay(item.meetingLstItem!!.startTime, "yyyy年MM月dd日 HH:mm")
            if (diffDays != 0) {
                holder.setText(R.id.adaTvDiffDay, "+$diffDays")
            } else {
                holder.setText(R.id.adaTvDiffDay, "")
            }

            // Only hour and minute are kept, so the day suffix set above is the only sign of a
            // change of date.
            val startDate =
                DateUtil.formatTime(item.meetingLstItem?.startTime, "yyyy年MM月dd日 HH:mm", "HH:mm")
            val endDate =
                DateUtil.formatTime(item.meetingLstItem?.endTime, "yyyy年MM月dd日 HH:mm", "HH:mm")
            if (!isHistoryPage) holder.setVisible(R.id.adaBtnJoinMeeting, isTodayMeeting)

            // A null platform falls back to image resource 0, while the media-type icon needs a
            // non-null Meeting because of the !! on the let result.
            holder.setText(R.id.adaTVMeetingName, item.meetingLstItem?.subject)
                .setText(R.id.adaTvStartTime, startDate)
                .setText(R.id.adaTvEndTime, endDate)
                .setText(R.id.adaTvBookPeople, item.meetingLstItem?.hostsName)
                .setText(R.id.adaTvMeetingType, item.meetingLstItem?.jdMeetingType)
                .setImageResource(
                    R.id.adaIVMeetingType,
                    item.meetingLstItem?.let { it.mediaTypes.meetingType }!!
                )
                .setImageResource(
                    R.id.adaIvPlatform,
                    item.meetingLstItem?.platform?.let { it.platformRes } ?: 0
                )
            // The listener is read at click time, not at bind time, so a listener set after rows
            // are shown still reaches them.
            holder.getView<DonButton>(R.id.adaBtnJoinMeeting).setOnClickListener {
                joinMeetingListener?.invoke(item.meetingLstItem!!)
            }

        }

    }
}
