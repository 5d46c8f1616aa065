/*
 * Groups a code string with a full name and a short name.
 */
package com.valnoria.entity

data class PlatformResp(
    val code: String,
    val fullName: String,
    val shortName: String
)
