/*
 * Pairs two non-null parts; unlike Auth, its fields cannot be reassigned.
 */
package com.valnoria.entity

data class AuthInfoBean(
    val huawei: Huawei,
    val tencent: Tencent
)
