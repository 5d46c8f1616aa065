/*
 * Exception without message or cause, told apart by type alone.
 */
package com.valnoria.network

class TokenException:Exception() {
}
