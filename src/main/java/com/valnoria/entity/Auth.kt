/*
 * Process-wide singleton of mutable, nullable slots, each null until assigned.
 */
package com.valnoria.entity

object Auth {
    var huawei : Huawei? = null
    var tencent : Tencent? = null
    var auth: AuthInfoBean? = null
}
