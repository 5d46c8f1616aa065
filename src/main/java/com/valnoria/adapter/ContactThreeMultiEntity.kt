/*
 * One contact-list row, either department or teacher; itemType defaults to 0, which is
 * HEADER_TYPE.
 */
package com.valnoria.adapter

import com.valnoria.entity.SubDept
import com.valnoria.entity.Teacher

class ContactThreeMultiEntity {
    var subDept: SubDept?=null
    var teacher: Teacher?=null
    companion object {
        const val HEADER_TYPE = 0
        const val CONTENT_TYPE = 1
    }
    var itemType=0

}
