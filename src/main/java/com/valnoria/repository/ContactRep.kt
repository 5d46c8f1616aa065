/*
 * Wraps contact calls on the inherited service so failures reach callers as values, not
 * exceptions. The three lookups return the raw response, or null after handing the exception to
 * ErrorManager. doReqTopContacts shows a loading indicator around its call and maps the outcome to
 * DataResult cases.
 */
package com.valnoria.repository

import com.valnoria.base.BaseRepository
import com.valnoria.entity.Teacher
import com.valnoria.network.DataResult
import com.valnoria.network.ErrorManager
import com.valnoria.network.LoadingHelper
import com.valnoria.network.ServerMsgError
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

class ContactRep : BaseRepository() {
    /**
     * The return type is inferred as the nullable form of what service.contact returns; null means
     * the call threw.
     */
    suspend fun doReqContactOrg(orgName: String) = try {
        service.contact(orgName)
    } catch (e: Exception) {
        ErrorManager.handleException(e)
        null
    }

    suspend fun doReqContactPeople(code: String) = try {
        service.contactPeople(code)
    } catch (e: Exception) {
        ErrorManager.handleException(e)
        null
    }

    suspend fun doReqSearchPeople(searchStr: String) = try {
        service.searchContact(searchStr)
    } catch (e: Exception) {
        ErrorManager.handleException(e)
        null
    }

    suspend fun doReqTopContacts(): DataResult<List<Teacher>?> {
        return try {
            LoadingHelper.createLoading()
            val response = service.topContacts()
            LoadingHelper.cancelLoading()
            // Null data fails this type check, so a success with no data becomes an Error carrying
            // msg; only an empty list reaches Empty.
            return if (response.success && response.data is List<*>) {
                if (response.data.isNullOrEmpty()) {
                    DataResult.Empty(response.data)
                } else {
                    DataResult.Success(response.data)
                }
            } else {
                DataResult.Error(ServerMsgError(response.msg))
            }
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation propagates instead of becoming an Error result.
            if (e is CancellationException) throw e
            ErrorManager.handleException(e)
            // The success-path cancelLoading is skipped when topContacts throws, so it is repeated
            // here.
            LoadingHelper.cancelLoading()
            // Network failures are all reported as time-outs
            when (e) {
                is SocketTimeoutException -> DataResult.NetTimeOut(e)
                is ConnectException -> DataResult.NetTimeOut(e)
                is UnknownHostException -> DataResult.NetTimeOut(e)
                else -> DataResult.Error(e)
            }
        }
    }
}
