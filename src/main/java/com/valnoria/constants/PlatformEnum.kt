/*
 * Enumerates two platforms; the labels are constructor arguments, not stored properties.
 */
package com.valnoria.constants

enum class PlatformEnum(name: String) {
    TENCENT("腾讯"),
    HUAWEI("华为")
}
