// Stand-in for the TENCENT meeting SDK's WemeetModule annotation: not the real SDK. Names the SDK module a file
// or class belongs to; nothing reads it here.
package com.tencent.wemeet.sdk.appcommon.modularization.internal

@Target(AnnotationTarget.FILE, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class WemeetModule(val name: String)
