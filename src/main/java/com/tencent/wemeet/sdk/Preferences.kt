/*
 * Extension properties give any Context two private SharedPreferences files, one for app settings
 * and one for debug settings.
 */
@file:WemeetModule(name = "app")

package com.tencent.wemeet.sdk

import android.content.Context
import android.content.SharedPreferences

import com.tencent.wemeet.sdk.appcommon.modularization.internal.WemeetModule

val Context.appSettings: SharedPreferences
    get() = getSharedPreferences("app_settings", Context.MODE_PRIVATE)

val Context.debugSettings: SharedPreferences
    get() = getSharedPreferences("debug_settings", Context.MODE_PRIVATE)
