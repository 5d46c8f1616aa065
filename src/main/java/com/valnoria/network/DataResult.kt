/*
 * Result wrapper for requests: Success and Empty carry a value of T, while Error and NetTimeOut
 * carry the exception.
 */
package com.valnoria.network

/**
 * 请求结果数据类
 */
sealed class DataResult<out T> {
    // Sealed不可被实例化,只能作为数据结果
    data class Success<out T>(val data: T) : DataResult<T>()
    data class Empty<out T>(val data: T) : DataResult<T>()
    data class Error<out T>(val data: Exception) : DataResult<T>()
    data class NetTimeOut<out T>(val data: Exception) : DataResult<T>()


}
