/*
 * Turns suspend API calls into DataResult values. launchRequest can wrap the block in
 * LoadingHelper's loading indicator. A successful BaseResp becomes Success, or Empty for an empty
 * list, and a failed one becomes Error carrying the server msg. Thrown exceptions are passed to
 * ErrorManager and then mapped to NetTimeOut or Error.
 */
package com.valnoria.base

import com.valnoria.entity.BaseResp
import com.valnoria.network.DataResult
import com.valnoria.network.ErrorManager
import com.valnoria.network.LoadingHelper
import com.valnoria.network.RetrofitHelp
import com.valnoria.network.ServerMsgError
import com.valnoria.network.XjdApiService
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

abstract class BaseRepository {
    /**
     * 网络请求
     */
    val service: XjdApiService = RetrofitHelp.create()

    /**
     * 执行请求，并将结果或异常封装为 DataResult
     * 网络超时、连接失败、域名解析失败返回 NetTimeOut，其他异常和业务失败返回 Error，取消照常抛出
     */
    suspend fun <T> launchRequest(isShowLoading: Boolean = true, block: suspend () -> BaseResp<T>): DataResult<T?> {
        return try {
            if (isShowLoading) {
                LoadingHelper.createLoading()
            }
            val response = block()
            if (isShowLoading) {
                // Loading is closed before the result is inspected, so business failures also
                // close the indicator.
                LoadingHelper.cancelLoading()
            }
            if (response.success) {//业务请求成功
                // For example, data = emptyList() gives Empty and listOf(a) gives Success.
                // Non-list data, including null, always gives Success.
                if (response.data is List<*>) {
                    (if (response.data.isEmpty()) {
                        DataResult.Empty(response.data)
                    } else {
                        DataResult.Success(response.data)
                    })
                } else {
                    DataResult.Success(response.data)
                }
            } else {
                DataResult.Error(ServerMsgError(response.msg))
            }
        } catch (appException: Exception) {
            // Rethrowing keeps coroutine cancellation working; otherwise a cancelled request would
            // surface as a DataResult.
            if (appException is CancellationException) throw appException
            ErrorManager.handleException(appException)//处理全局异常
            // cancelLoading runs here even when isShowLoading was false.
            LoadingHelper.cancelLoading()
            if (appException is SocketTimeoutException) {
                DataResult.NetTimeOut(appException)
            } else if (appException is ConnectException) {
                DataResult.NetTimeOut(appException)
            } else if (appException is UnknownHostException) {
                DataResult.NetTimeOut(appException)
            } else {
                DataResult.Error(appException)
            }
        }
    }

}
