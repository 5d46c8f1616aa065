/*
 * Looks up meetings for a meeting code via the inherited service; a failed call yields null after
 * its exception goes to ErrorManager.
 */
package com.valnoria.repository

import com.valnoria.base.BaseRepository
import com.valnoria.entity.BaseResp
import com.valnoria.entity.Meeting
import com.valnoria.network.ErrorManager

class JoinMeetingRepo : BaseRepository() {
    suspend fun getMeetingPlatform(meetingCode: String): BaseResp<List<Meeting>>? {
        return try {
            service.joinMeetingPlatform(meetingCode)
        }catch (e: Exception){
            ErrorManager.handleException(e)
            null
        }
    }
}
