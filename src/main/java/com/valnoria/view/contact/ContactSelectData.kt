/*
 * A process-wide singleton holding the selected teachers and the chosen chairman teacher. The set
 * starts with an own-user Teacher built from UserInfoBean, and clearData rebuilds that entry from
 * the current user info. Because it is a LinkedHashSet, it keeps insertion order and drops
 * duplicates by Teacher equality.
 */
package com.valnoria.view.contact

import com.orhanobut.logger.Logger
import com.valnoria.entity.Teacher
import com.valnoria.entity.UserInfoBean

/**
 * @description 通讯录下已选人员
 */
object ContactSelectData {
    /**
     * Cleared only by clearData.
     */
    var charManTeacher: Teacher? = null//主持人老师对象
    var selectData: LinkedHashSet<Teacher>//存储所有已选老师信息
    /**
     * Read once when the object is first accessed, so later user changes take effect only after
     * clearData.
     */
    private var userId: String = UserInfoBean.userId ?: ""
    private var userName: String = UserInfoBean.userName ?: ""
    var ownTeacher: Teacher = Teacher(
        zgh = userId,
        name = userName,
        id = userId,
        isOwn = true,
        isCheck = true
    )

    init {
        // The own-user entry is first in the set after init and after clearData.
        selectData = linkedSetOf(ownTeacher)
    }

    /**
     * 添加单条数据
     */
    fun addData(teacher: Teacher) {
        if (!selectData.contains(teacher)) {
            selectData.add(teacher)
        }
    }

    /**
     * 删除单条数据
     */
    fun removeData(teacher: Teacher) {
        if (selectData.contains(teacher)) {
            selectData.remove(teacher)
        }
    }

    /**
     * 添加数据集合
     */
    fun addAllData(teachers: List<Teacher>) {
        // If every teacher is already present, nothing changes; otherwise only the missing ones
        // are added, so {A} plus [A, B] gives {A, B}.
        if (!selectData.containsAll(teachers)) {
            selectData.addAll(teachers)
        }
    }

    /**
     * 删除部分数据
     */
    fun removeAllData(teachers: List<Teacher>) {
        // Any exception from removal is printed and not rethrown.
        try {
            selectData.removeAll(teachers)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    fun clearData() {
        charManTeacher = null
        selectData.clear()
        userId = UserInfoBean.userId ?: ""
        userName = UserInfoBean.userName ?: ""
        ownTeacher = Teacher(
                zgh = userId,
                name = userName,
                id = userId,
                isOwn = true,
                isCheck = true
        )
        // Builds a new set holding only the rebuilt own entry, so the logged size after clearing
        // is 1.
        selectData = linkedSetOf(ownTeacher)
        Logger.d(selectData.size.toString())
    }
}
