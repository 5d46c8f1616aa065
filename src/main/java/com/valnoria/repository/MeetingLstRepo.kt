/*
 * Thin suspend wrappers over the inherited service for meeting lists, review to-dos, details and
 * cancellation. Each catches any exception, passes it to ErrorManager and returns null, except
 * cancelMeeting, which returns a fallback response so its result is never null.
 */
package com.valnoria.repository

import com.valnoria.base.BaseRepository
import com.valnoria.entity.BaseResp
import com.valnoria.entity.Meeting
import com.valnoria.entity.MeetingLstResp
import com.valnoria.network.ErrorManager

class MeetingLstRepo : BaseRepository() {
    suspend fun meetingLst(dataIndicator: Int): BaseResp<List<MeetingLstResp>>? {
        return try {
            service.confLst(dataIndicator)
        } catch (e: Exception) {
            ErrorManager.handleException(e)
            null
        }
    }

    suspend fun todoReviewLst(): BaseResp<List<MeetingLstResp>>? {
        return try {
            service.todoReviewLst()
        } catch (e: Exception) {
            ErrorManager.handleException(e)
            null
        }
    }

    suspend fun meetingDetail(id: String): BaseResp<Meeting>? {
        return try {
            service.meetingDetailById(id)
        } catch (e: Exception) {
            ErrorManager.handleException(e)
            null
        }
    }

    suspend fun cancelMeeting(id: String, platform: String): BaseResp<Any?> {
        return try {
            service.cancelMeeting(id, platform)
        } catch (e: Exception) {
            ErrorManager.handleException(e)
            // Built from fixed values because the declared return type is non-null; callers must
            // check its fields rather than test for null.
            BaseResp("", "", false, 0)
        }
    }
}
