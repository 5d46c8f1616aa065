/*
 * Fetches meeting lists, to-do review lists, meeting details and cancellation results from
 * MeetingLstRepo and hands each result out through its own SingleLiveEvent field. Every request
 * method launches a coroutine in viewModelScope and returns its field at once, so callers observe
 * the returned object and get the value when the coroutine posts it. Both list requests flatten
 * grouped responses into header-then-content rows for multi-type adapters.
 */
package com.valnoria.viewmodel

import androidx.lifecycle.viewModelScope
import com.valnoria.adapter.MeetingLstMultiEntity
import com.valnoria.adapter.TodoReviewMulti
import com.valnoria.base.BaseViewModel
import com.valnoria.entity.Meeting
import com.valnoria.entity.MeetingLstResp
import com.valnoria.network.LoadingHelper
import com.valnoria.repository.MeetingLstRepo
import kotlinx.coroutines.launch

class MeetingLstViewModel : BaseViewModel() {
    private val mRepo = MeetingLstRepo()
    private val meetingLstLiveData = SingleLiveEvent<List<MeetingLstMultiEntity>>()
    private val todoReviewLv = SingleLiveEvent<List<TodoReviewMulti>>()
    private val meetingDetailLiveData = SingleLiveEvent<Meeting>()
    private val cancelMeetingLiveData = SingleLiveEvent<Boolean>()


    /**
     * Repeated calls return the same meetingLstLiveData instance, so an observer registered once
     * sees each later refresh; dataIndicator defaults to 1 and goes to the repository unchanged.
     */
    fun reqConfLst(dataIndicator: Int = 1, isFirst: Boolean): SingleLiveEvent<List<MeetingLstMultiEntity>> {
        // The loading indicator is opened only for the first load and closed inside the coroutine
        // after the list is posted.
        if (isFirst) LoadingHelper.createLoading()
        viewModelScope.launch {
            val resp = mRepo.meetingLst(dataIndicator)
            // A null response or null data gives an empty list, which is still posted.
            val list = convertMeetingLstData(resp?.data)
            meetingLstLiveData.postValue(list)
            if (isFirst) LoadingHelper.cancelLoading()
        }
        return meetingLstLiveData
    }

    fun reqTodoReviewLst(isFirst: Boolean):SingleLiveEvent<List<TodoReviewMulti>>{
        if (isFirst) LoadingHelper.createLoading()
        viewModelScope.launch {
            val resp = mRepo.todoReviewLst()
            val list = convertTodoReviewData(resp?.data)
            todoReviewLv.postValue(list)
            if (isFirst) LoadingHelper.cancelLoading()
        }
        return todoReviewLv
    }
    fun reqMeetingDetail(id: String) : SingleLiveEvent<Meeting> {
        viewModelScope.launch {
            val resp = mRepo.meetingDetail(id)
            meetingDetailLiveData.postValue(resp?.data)
        }
        return meetingDetailLiveData
    }
    fun reqCancelMeeting(id: String, platform: String) : SingleLiveEvent<Boolean>  {
        viewModelScope.launch {
            val resp = mRepo.cancelMeeting(id, platform)
            // Either outcome is posted, so the observer always learns whether the cancellation
            // succeeded.
            if (resp.success) {
                cancelMeetingLiveData.postValue(true)
            } else {
                cancelMeetingLiveData.postValue(false)
            }
        }
        return cancelMeetingLiveData
    }
    /**
     * Example: groups [A with 2 meetings, B with 0] give 4 rows: header A, item, item, header B.
     */
    private fun convertMeetingLstData(data: List<MeetingLstResp>?): List<MeetingLstMultiEntity> {
        val list = mutableListOf<MeetingLstMultiEntity>()
        data?.forEach {
            list.add(MeetingLstMultiEntity().apply {
                itemType = MeetingLstMultiEntity.HEADER_TYPE
                // A null group still adds a header, with a null meetingTime.
                meetingTime = it?.meetingTime
            })
            // A null meetingList leaves the header with no content rows.
            it?.meetingList?.forEach { item ->
                list.add(MeetingLstMultiEntity().apply {
                    itemType = MeetingLstMultiEntity.CONTENT_TYPE
                    meetingLstItem = item
                })
            }
        }
        return list
    }
    /**
     * Same header-then-items layout as convertMeetingLstData.
     */
    private fun convertTodoReviewData(data: List<MeetingLstResp>?): List<TodoReviewMulti>{
        val list = mutableListOf<TodoReviewMulti>()
        data?.forEach {
            list.add(TodoReviewMulti().apply {
                itemType = TodoReviewMulti.HEADER_TYPE
                meetingTime = it?.meetingTime
            })
            it?.meetingList?.forEach { item ->
                list.add(TodoReviewMulti().apply {
                    itemType = TodoReviewMulti.CONTENT_TYPE
                    meetingLstItem = item
                })
            }
        }
        return list
    }
}
