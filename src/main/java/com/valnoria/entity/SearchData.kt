/*
 * Groups Teacher entries under one department name, which defaults to "--" when omitted.
 */
package com.valnoria.entity

data class SearchData(
    val deptName: String = "--",
    val list: List<Teacher>
)
