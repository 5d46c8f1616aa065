package com.valnoria.view.huawei.custom

import com.huawei.hwmconf.presentation.dependency.share.IShareHandle

/**
 * The HUAWEI SDK's share handle, registered by MyApplication. The SDK's share contract asks
 * nothing of the app here, so the handle adds no members.
 */
class CustomShareHandle : IShareHandle
