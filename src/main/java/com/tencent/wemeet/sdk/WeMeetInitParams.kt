package com.tencent.wemeet.sdk

import com.tencent.wemeet.sdk.appcommon.modularization.internal.WemeetModule

/**
 * This is not a data class, so equality is by identity and toString prints no fields.
 */
@WemeetModule(name = "app")
class WeMeetInitParams(
    /** 接入方渠道id  */
    val appChannel: String,
    /** 接入方sdk id  */
    val sdkId: String,
    /** 接入方分配密钥的唯一标识 */
    val sdkSecret: String,
    /** sdk 凭证 */
    val sdkToken: String,
    /** 平台域名 */
    val serverAddress: String,
    /** app名称 */
    val appName: String
)
