/*
 * Immutable holder for a server response: status code, messages, payload, success flag and
 * timestamp.
 */
package com.valnoria.entity

data class Test(
    val code: Int,
    val data: String,
    val errorMsg: String,
    val extra: Any,
    val isSuccess: Boolean,
    val msg: String,
    val path: Any,
    val timestamp: Long
)
