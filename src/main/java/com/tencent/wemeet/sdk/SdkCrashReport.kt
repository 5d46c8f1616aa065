/*
 * Wraps the crash reporting library, initialising it for the Application and tagging reports with
 * app and user ids.
 */
package com.tencent.wemeet.sdk

import android.app.Application
import android.content.Context

import com.tencent.feedback.eup.CrashReport
import com.tencent.wemeet.sdk.appcommon.modularization.internal.WemeetModule

@WemeetModule(name = "app")
internal object SdkCrashReport {
    @JvmStatic
    fun initRqdHotfix(application: Application) {
        CrashReport.initCrashReport(application)
    }

    fun disableHotFix() {
    }

    fun setCrashReportId(app: Context, appId: String, appUid: String) {
        // The user id joins both values with an underscore, e.g. "a1" and "42" give "a1_42"; each
        // is also stored separately.
        CrashReport.setUserId(app, "${appId}_${appUid}")
        CrashReport.putUserData(app, "app_id", appId)
        CrashReport.putUserData(app, "app_uid", appUid)
    }
}
