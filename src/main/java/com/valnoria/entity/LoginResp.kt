/*
 * Carries a login result as a value with data-class equality and copy.
 */
package com.valnoria.entity

/**
 * isLead is nullable, so an explicit null differs from its false default.
 */
data class LoginResp(
    val token: String,
    val userId: String,
    val userName: String,
    val isLead: Boolean? = false
)
