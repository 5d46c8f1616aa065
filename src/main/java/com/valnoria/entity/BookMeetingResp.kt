/*
 * Holds the details of one booked meeting as a single immutable value. Because it implements
 * Serializable, the whole object can be passed through Java serialization.
 */
package com.valnoria.entity

import java.io.Serializable

/**
 * Every field is a non-null val with no default. The times are kept as plain strings. mediaTypes
 * and meetingType are typed Any, so readers must check or cast them.
 */
data class BookMeetingResp(
        val auditStatus: Int,
        val autoRecord: Int,
        val camera: Int,
        val endTime: String,
        val hosts: String,
        val id: String,
        val instanceid: Int,
        val invitees: String,
        val joinUrl: String,
        val language: String,
        val mediaTypes: Any,
        val meetingCode: String,
        val meetingId: String,
        val meetingType: Any,
        val microphone: Int,
        val newRecord: Boolean,
        val password: String,
        val platform: String,
        val qmInsertTime: String,
        val qmIsDelete: Int,
        val qmSequence: Int,
        val startTime: String,
        val subject: String,
        val timeZone: String,
        val type: Int,
        val userid: String) : Serializable
