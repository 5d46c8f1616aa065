/*
 * Records whether app-common has finished loading by listening on the default EventBus;
 * initSession must be called for the flag ever to become true.
 */
package com.tencent.wemeet.sdk

import com.tencent.wemeet.sdk.appcommon.WeMeetLog
import com.tencent.wemeet.sdk.appcommon.event.AppCommonLoadedEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal object WemeetSession {

    private const val TAG = "WemeetSession"

    var appCommonLoaded: Boolean = false
        private set

    fun initSession() {
        EventBus.getDefault().register(this)
    }

    /**
     * Sticky delivery hands over an event posted before registering, and unregistering afterwards
     * makes this run once per registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onAppCommonLoadedEvent(event: AppCommonLoadedEvent) {
        WeMeetLog.i("Log", "onAppCommonLoadedEvent $event")
        appCommonLoaded = true
        EventBus.getDefault().unregister(this)
    }
}
