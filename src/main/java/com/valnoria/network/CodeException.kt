/*
 * Exception type with no message, parameters or added fields.
 */
package com.valnoria.network

class CodeException : Exception()
