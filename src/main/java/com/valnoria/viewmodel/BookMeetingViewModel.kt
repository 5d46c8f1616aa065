/*
 * Loads meeting types and platform names and submits a booking, each in viewModelScope with the
 * loading indicator shown around the repository call. Each request method returns its own reused
 * event at once, and the value is set later by the coroutine.
 */
package com.valnoria.viewmodel

import androidx.lifecycle.viewModelScope
import com.valnoria.base.BaseViewModel
import com.valnoria.entity.BaseResp
import com.valnoria.entity.BookMeetingResp
import com.valnoria.entity.Teacher
import com.valnoria.network.LoadingHelper
import com.valnoria.repository.BookMeetingRep
import kotlinx.coroutines.launch

class BookMeetingViewModel:BaseViewModel() {
    private val bookMeetingRep = BookMeetingRep()
    private val bookLiveData = SingleLiveEvent<BaseResp<BookMeetingResp>>()
    private val meetingTypeLv = SingleLiveEvent<ArrayList<String>>()
    private val platformLv = SingleLiveEvent<ArrayList<String>>()



    fun doReqBookMeeting(map: HashMap<String,Any?>): SingleLiveEvent<BaseResp<BookMeetingResp>> {
        viewModelScope.launch {
            LoadingHelper.createLoading()


            val resp = bookMeetingRep.doReqBookMeeting(map)
            // Assigning value directly works because viewModelScope runs on the main dispatcher; a
            // null response is set as well.
            bookLiveData.value = resp
            LoadingHelper.cancelLoading()
        }
        return bookLiveData
    }

     fun doReqMeetingType(): SingleLiveEvent<ArrayList<String>> {
        viewModelScope.launch {
            LoadingHelper.createLoading()

            val resp = bookMeetingRep.doReqMeetingType()
            resp?.let {  meetingTypeLv.value = it.data as ArrayList<String>}
            LoadingHelper.cancelLoading()
        }

        return meetingTypeLv
    }

    fun doReqPlatform(): SingleLiveEvent<ArrayList<String>> {
        viewModelScope.launch {
            LoadingHelper.createLoading()
            val resp = bookMeetingRep.doReqPlatform()
            // Keeps only each platform's fullName for display.
            resp?.let { platformLv.value = it.data?.map { platform->platform.fullName } as ArrayList<String> }
            LoadingHelper.cancelLoading()
        }
        return platformLv
    }

    /**
     * Skips attendees marked isOwn. For example, two others with zgh a and b give "a,b".
     */
    fun commaSplitList(attendLst:LinkedHashSet<Teacher>):String{
        return attendLst.filter { !it.isOwn }.joinToString(",") { teacher -> teacher.zgh }
    }
}
