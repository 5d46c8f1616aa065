/*
 * Holds appId, appKey, nonce, signature, url and an integer expireTime as immutable values.
 */
package com.valnoria.entity

data class Huawei(
        val appId: String,
        val appKey: String,
        val expireTime: Int,
        val nonce: String,
        val signature: String,
        val url: String)
