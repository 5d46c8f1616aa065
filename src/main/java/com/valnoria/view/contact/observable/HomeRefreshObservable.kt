/*
 * Holds one process-wide set of CreateMeetingSucObserver listeners and calls update() on each when
 * createSuccessNotify runs, so registration must happen before the notify.
 */
package com.valnoria.view.contact.observable

import java.util.Observable

object HomeRefreshObservable :Observable(){
    /**
     * Kept apart from the inherited Observable list, so only addSucObserver entries get notified;
     * adding one instance twice keeps one entry.
     */
    private val observers : MutableSet<CreateMeetingSucObserver> = mutableSetOf()

    /**
     * 添加观察者
     */
    fun addSucObserver(observer :  CreateMeetingSucObserver){
        observers.add(observer)
    }

    /**
     * 创建会议成功后通知观察者
     */
    fun createSuccessNotify(){
        for (observer in observers){
            observer.update()
        }
    }

    /**
     * 移除观察者
     */
    fun removeObserver(observer: CreateMeetingSucObserver){
        // Removing an unregistered observer leaves the set unchanged.
        if(observers.contains(observer)){
            observers.remove(observer)
        }
    }

}
