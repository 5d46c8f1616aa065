/*
 * Fixed set of app error kinds, each pairing a numeric code from 1000 to 1009 with a Chinese
 * message for the user. AppException reads both through getKey and getValue and shows the message
 * as a toast.
 */
package com.valnoria.network

/**
 * 自定义异常
 */
enum class ERROR(private val code: Int, private val err: String) {

    /**
     * 未知错误
     */
    UNKNOWN(1000, "未知错误"),

    /**
     * 解析错误
     */
    PARSE_ERROR(1001, "解析错误"),

    /**
     * 网络错误
     */
    NETWORK_ERROR(1002, "网络错误,请检查网络是否正常"),

    /**
     * 协议出错
     */
    HTTP_ERROR(1003, "协议出错"),

    /**
     * 证书出错
     */
    SSL_ERROR(1004, "证书出错"),

    /**
     * IP错误
     */
    IP_ERROR(1005,"IP错误不能到达服务器"),

    /**
     * 连接超时
     */
    TIMEOUT_ERROR(1006, "连接超时,请检查网络是否正常"),

    /**
     * TOKEN异常
     */
    TOKEN_ERROR(1007, "token异常"),

    /**
     * JSON异常
     */
    JSON_ERROR(1008, "数据异常"),

    /**
     * 鉴权错误
     */
    AUTH_ERROR(1009, "鉴权错误");

    fun getValue(): String {
        return err
    }

    fun getKey(): Int {
        return code
    }
}
