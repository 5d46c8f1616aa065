/*
 * Fetches platform authorization info through the inherited service, turning any thrown exception
 * into a null result.
 */
package com.valnoria.repository

import com.valnoria.base.BaseRepository
import com.valnoria.entity.AuthInfoBean
import com.valnoria.entity.BaseResp

class AuthRepo : BaseRepository() {

    suspend fun getAuthInfo(platform: String): BaseResp<AuthInfoBean>? {
        return try {
            service.authInfo(platform)
        } catch (e: Exception) {
            // Null means failure; unlike BookMeetingRep, no error handler is told.
            null
        }
    }
}
