/*
 * Code and name may be null, and isCheck starts false but can change.
 */
package com.valnoria.entity

data class SubDept(
    val code: String?,
    val name: String?,
    var isCheck: Boolean = false
)
