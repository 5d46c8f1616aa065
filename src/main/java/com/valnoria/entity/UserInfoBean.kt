/*
 * Process-wide mutable singleton holding the current user's id, name and leader flag.
 */
package com.valnoria.entity

object UserInfoBean {
    var userId: String? = null
    var userName: String? = null
    var isLeader: Boolean = false
}
