/*
 * One meeting-list row, either a date header or a meeting; itemType defaults to 0, the header
 * type.
 */
package com.valnoria.adapter

import com.valnoria.entity.Meeting

class MeetingLstMultiEntity {

    var itemType = 0

    var meetingTime: String? = null

    var meetingLstItem: Meeting? = null

    companion object {
        const val HEADER_TYPE = 0
        const val CONTENT_TYPE = 1
    }
}
