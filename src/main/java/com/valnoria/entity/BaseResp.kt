/*
 * Generic wrapper where only nullable data is required; success defaults to false.
 */
package com.valnoria.entity

data class BaseResp<T>(
    val data: T?,
    val msg: String = "",
    val success: Boolean = false,
    val total: Int = 0
)
