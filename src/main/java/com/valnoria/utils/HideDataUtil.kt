/*
 * Masks staff numbers and names for display. Both functions keep characters at the ends and put
 * one asterisk in place of each hidden character, so the masked text has the same length as the
 * original.
 */
package com.valnoria.utils

/**
 * 脱敏显示：工号与姓名只露出首尾，中间用 * 代替。
 */
object HideDataUtil {

    /**
     * Keeps the first two and last two characters of a staff number, e.g. "20190123" gives
     * "20****23". Four characters or fewer keep only the first one; null gives "".
     */
    fun hideCodeNo(code: String?): String {
        if (code.isNullOrEmpty()) return ""
        if (code.length <= 4) {
            // E.g. "1234" gives "1***". A single character such as "7" comes back unchanged,
            // because repeat(0) adds no asterisks.
            return code.substring(0, 1) + "*".repeat(code.length - 1)
        }
        return code.substring(0, 2) + "*".repeat(code.length - 4) + code.substring(code.length - 2)
    }

    /**
     * Keeps the first character, and the last one for names of three or more, e.g. "张三" gives
     * "张*" and "欧阳明" gives "欧*明".
     */
    fun hideUserName(name: String): String {
        return when {
            // Empty and one-character names come back as they are.
            name.length <= 1 -> name
            name.length == 2 -> name.substring(0, 1) + "*"
            else -> name.substring(0, 1) + "*".repeat(name.length - 2) + name.substring(name.length - 1)
        }
    }
}
