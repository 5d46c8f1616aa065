/*
 * Groups one department code with its sub-department list and its teacher list.
 */
package com.valnoria.entity

data class ContactResp(
    val currentDeptCode: String,
    val subDeptList: List<SubDept>,
    val teacherList: List<Teacher>)
