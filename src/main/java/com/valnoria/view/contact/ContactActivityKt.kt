@file:JvmName("ContactActivityKt")

package com.valnoria.view.contact

/**
 * Compiled as a static field of ContactActivityKt for Java callers.
 */
const val totalPeople = 500
