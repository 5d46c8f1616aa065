/*
 * Wraps the booking, meeting-type and platform-list requests so each reports its exception to
 * ErrorManager and returns null instead of throwing; callers must treat null as a failed request.
 */
package com.valnoria.repository

import com.valnoria.base.BaseRepository
import com.valnoria.entity.BaseResp
import com.valnoria.entity.BookMeetingResp
import com.valnoria.entity.PlatformResp
import com.valnoria.network.ErrorManager

class BookMeetingRep : BaseRepository() {
    suspend fun doReqBookMeeting(map: HashMap<String, Any?>): BaseResp<BookMeetingResp>? {
        return try {
            // The map's entries become the form fields of the booking request.
            service.bookMeeting(map)
        } catch (e: Exception) {
            ErrorManager.handleException(e)
            // Null is returned only after the exception has gone to ErrorManager.
            null
        }
    }

    suspend fun doReqMeetingType(): BaseResp<List<String>>? {
        return try {
            service.meetingType()
        } catch (e: Exception) {
            ErrorManager.handleException(e)
            null
        }
    }

    suspend fun doReqPlatform(): BaseResp<MutableList<PlatformResp>>? {
        return try {
            service.jdPlatformType()
        } catch (e: Exception) {
            ErrorManager.handleException(e)
            null
        }
    }
}
