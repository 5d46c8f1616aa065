package com.valnoria.entity

import java.io.Serializable

/**
 * 老师
 */
data class Teacher(
    var deptCode: String = "",
    var deptName: String = "",
    var id: String = "",
    var name: String = "",
    var zgh: String = "",
    var isOwn: Boolean = false,
    var isCheck: Boolean = false //默认未选中
) : Serializable {
    /**
     * Equal by zgh alone, so isCheck, isOwn and name changes never affect lookups.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so subclasses never equal a Teacher.
        if (javaClass != other?.javaClass) return false
        other as Teacher
        return zgh == other.zgh
    }

    // Equality depends on zgh only, so the hash must too
    override fun hashCode(): Int {
        return zgh.hashCode()
    }
}
