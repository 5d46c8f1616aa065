package com.valnoria.interface_

/**
 * title: 用于更新会议界面的总联系人列表数据
 */
interface IUpdateContactLst {
    /**
     * 观察者,观察会议联系人列表,根据情况是否需要更新数据
     */
    fun updateData()
}
