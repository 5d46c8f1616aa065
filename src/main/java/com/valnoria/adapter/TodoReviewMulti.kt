/*
 * A list row tagged by itemType, defaulting to HEADER_TYPE, with an optional meeting time and
 * Meeting.
 */
package com.valnoria.adapter

import com.valnoria.entity.Meeting

class TodoReviewMulti {
    var itemType: Int = 0
    var meetingTime: String? = null
    var meetingLstItem: Meeting? = null

    companion object {
        const val HEADER_TYPE = 0
        const val CONTENT_TYPE = 1
    }
}
