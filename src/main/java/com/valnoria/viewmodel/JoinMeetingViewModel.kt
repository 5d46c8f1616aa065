/*
 * Requests the platforms for a meeting ID in a coroutine and publishes the response on one event
 * object, which is returned to the caller immediately.
 */
package com.valnoria.viewmodel

import androidx.lifecycle.viewModelScope

import com.valnoria.base.BaseViewModel
import com.valnoria.entity.BaseResp
import com.valnoria.entity.Meeting
import com.valnoria.repository.JoinMeetingRepo

import kotlinx.coroutines.launch

class JoinMeetingViewModel : BaseViewModel() {

    private val mRepo = JoinMeetingRepo()

    private val liveEvent = SingleLiveEvent<BaseResp<List<Meeting>>>()

    fun getJoinPlatform(meetingId : String) : SingleLiveEvent<BaseResp<List<Meeting>>> {
        viewModelScope.launch {
            mRepo.getMeetingPlatform(meetingId)
            // postValue delivers the value on the main thread, so observers get it after this
            // method has returned.
            liveEvent.postValue(mRepo.getMeetingPlatform(meetingId))
        }
        return liveEvent
    }

}
