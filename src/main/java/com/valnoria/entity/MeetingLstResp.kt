/*
 * Pairs a list of Meeting entries with one meeting time held as text.
 */
package com.valnoria.entity

data class MeetingLstResp(
    val meetingList: List<Meeting>,
    val meetingTime: String
)
