/*
 * Connects the conference SDK's add-attendees hook to the app's own contact picker. doAddAttendees
 * clears the shared selection state in DemoUtil and ContactSelectData, stores the SDK's current
 * attendees and callback, then opens AttendActivity with HW_CONTACT set. When a result with
 * request code 5000 arrives, onActivityResult passes DemoUtil.selectModels to the stored callback,
 * so doAddAttendees must run first.
 */
package com.valnoria.view.huawei.custom

import android.app.Activity
import android.content.Intent

import com.huawei.hwmconf.presentation.dependency.IAddAttendeesHandle
import com.huawei.hwmconf.sdk.model.conf.entity.AttendeeModel
import com.huawei.hwmconf.sdk.util.Utils
import com.huawei.hwmfoundation.callback.HwmCallback
import com.valnoria.entity.Teacher
import com.valnoria.view.contact.AttendActivity
import com.valnoria.view.contact.ContactSelectData

const val HW_CONTACT = "huawei_contact"

class CustomAttendHandler : IAddAttendeesHandle {

    /**
     * Links the launch to its later result; while it is null, the safe call in onActivityResult
     * drops the result.
     */
    private var callback: HwmCallback<List<AttendeeModel>>? = null

    override fun doAddAttendees(
        act: Activity?,
        attendees: List<AttendeeModel>?,
        text: String?,
        flag: Boolean,
        hwmCallback: HwmCallback<List<AttendeeModel>>?
    ) {
        // Clears earlier picks so selections from a previous session do not carry into this one.
        DemoUtil.clearSelectModels()
        ContactSelectData.clearData()
        DemoUtil.attendeeModels = attendees
        callback = hwmCallback
        val intent = Intent(Utils.getApp(), AttendActivity::class.java).apply {
            putExtra(HW_CONTACT, true)
        }
        // 5000 is the request code matched in onActivityResult
        act?.startActivityForResult(intent, 5000)
    }

    private fun convertData(attendee: List<Teacher>): List<AttendeeModel> {
        return ArrayList()
    }

    override fun dealContactSelect(intent: Intent?) {
    }

    override fun onActivityResult(requstCode: Int, resultCode: Int, intent: Intent?) {
        if (requstCode == 5000) {
          callback?.onSuccess(DemoUtil.selectModels)
        }
    }
}
