/*
 * Implementers receive a no-argument update() from HomeRefreshObservable.createSuccessNotify after
 * registering there.
 */
package com.valnoria.view.contact.observable

interface CreateMeetingSucObserver {
    //创建会议成功通知首页刷新
    fun update()
}
