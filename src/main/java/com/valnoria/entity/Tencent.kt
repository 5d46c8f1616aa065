/*
 * Bundles six required string values, idToken through user, as read-only properties.
 */
package com.valnoria.entity

data class Tencent(
    val idToken: String,
    val sdkKey: String,
    val sdkSecret: String,
    val sdkToken: String,
    val ssoUrl: String,
    val user: String
)
