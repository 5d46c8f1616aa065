/*
 * Holds one meeting's data as a Kotlin data class that implements Serializable, so it can travel
 * through Java serialization; it has no logic beyond what the compiler generates for data classes.
 */
package com.valnoria.entity

import java.io.Serializable

/**
 * Only camera, microphone and password can be reassigned after construction. Generated equals,
 * hashCode and copy cover every constructor property, so changing those three changes equality.
 * jdMeetingType is the only parameter with a default, so callers may omit it. password and the
 * last three properties may be null.
 */
data class Meeting(
    val auditStatus: Int,
    val auditStatusName: String,
    val autoRecord: Int,
    val userName: String,
    val jdMeetingType: String = "",
    var camera: Int,
    val dataIndicator: Int,
    val endTime: String,
    val hosts: String,
    val id: String,
    val instanceid: Int,
    val invitees: String,
    val inviteesName: String,
    val inviteesNumber: Int,
    val joinUrl: String,
    val language: String,
    val mediaTypes: Int,
    val meetingCode: String,
    val meetingId: String,
    val meetingType: Int,
    var microphone: Int,
    val newRecord: Boolean,
    var password: String?,
    val platform: String,
    val platformName: String,
    val qmInsertTime: String,
    val qmIsDelete: Int,
    val qmSequence: Int,
    val startTime: String,
    val subject: String,
    val timeZone: Int,
    val type: Int,
    val userIdAndHostsAndInvitees: Int,
    val userid: String,
    val huaweiHostPassword: String?,
    val huaweiHostJoinUrl: String?,
    val hostsName: String?
) :
    Serializable {}
