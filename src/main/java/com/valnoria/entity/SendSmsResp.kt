/*
 * Carries only an error code string, with no other field kept.
 */
package com.valnoria.entity

data class SendSmsResp(
    val errCode: String
)
