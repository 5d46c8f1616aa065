/*
 * Immutable attendee record; isOwn and isCheck default to false when omitted.
 */
package com.valnoria.entity

data class AttendEntity(
    val deptCode: String, val id: String, val name: String, val zgh: String,
    val isOwn: Boolean = false, val isCheck: Boolean = false,
)
