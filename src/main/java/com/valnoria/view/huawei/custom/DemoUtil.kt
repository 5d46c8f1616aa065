/*
 * Holder for conference state that lives as long as the process; every screen reads and replaces
 * the same values.
 */
package com.valnoria.view.huawei.custom

import com.huawei.hwmconf.sdk.model.conf.entity.AttendeeModel

/**
 * HUAWEI 会议的共享状态：当前会议号、会中已有与会者、通讯录选出的与会者。
 */
object DemoUtil {
    /**
     * The conference joined last; set after a successful join.
     */
    var confId: String? = null

    /**
     * The attendees the SDK passed to the add-attendees handler.
     */
    var attendeeModels: List<AttendeeModel>? = null

    /**
     * The attendees chosen in AttendActivity, handed back to the SDK's callback.
     */
    var selectModels: List<AttendeeModel> = ArrayList()

    /**
     * A new empty list replaces the old one instead of clearing it, so a list handed out earlier
     * keeps its contents.
     */
    fun clearSelectModels() {
        selectModels = ArrayList()
    }
}
