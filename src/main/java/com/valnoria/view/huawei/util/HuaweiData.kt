/*
 * Converts Teacher entries into SDK attendee models keyed by each teacher's id and name. It then
 * publishes them as the shared selection that CustomAttendHandler returns to the SDK.
 */
package com.valnoria.view.huawei.util

import com.huawei.hwmconf.sdk.model.conf.entity.AttendeeModel
import com.valnoria.entity.Teacher
import com.valnoria.view.huawei.custom.DemoUtil

class HuaweiData {
    fun buildAttendeeByThirdUserId(lstData: ArrayList<Teacher>) {
        val lstModel = ArrayList<AttendeeModel>()
        for (i in lstData.indices) {
            val attendeeData: AttendeeModel =
                AttendeeModel.buildAttendeeByThirdUserId(
                    lstData[i].id,
                    lstData[i].name
                )

            lstModel.add(attendeeData)
        }
        // Replaces any earlier selection rather than adding to it.
        DemoUtil.selectModels = lstModel
    }
}
