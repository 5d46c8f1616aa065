/*
 * One search row, either a department header or a teacher; itemType defaults to 0, which is
 * HEADER_TYPE.
 */
package com.valnoria.adapter

import com.valnoria.entity.SubDept
import com.valnoria.entity.Teacher

class SearchMultiEntity {

    var itemType = 0

    var teacher: Teacher? = null

    var subDept: SubDept? = null

    companion object {
        const val HEADER_TYPE = 0
        const val CONTENT_TYPE = 1
    }
}
