/*
 * Contract for joining a meeting, implemented per platform and created by JoinMeetingFactory.
 */
package com.valnoria.interface_

/**
 * title:加入各个平台的会议的接口,使用工厂设计模式
 */
interface IJoinMeeting {
    fun join()
}
