/*
 * Holds fixed build constants and derives release and debug flags by comparing PACKAGE_TYPE with
 * the PACKAGE_TYPE_ constants.
 */
package com.tencent.wemeet.sdk

internal object VersionInfo {
    const val PACKAGE_TYPE_DEVRELEASE = "dev_release"
    const val PACKAGE_TYPE_GRAYRELEASE = "gray_release"
    const val PACKAGE_TYPE_PUBLISHRELEASE = "publish_release"
    const val PACKAGE_TYPE_PREPUBLISHRELEASE = "pre_publish_release"
    const val PACKAGE_TYPE_DEBUG = "debug"

    const val PACKAGE_TYPE = "publish_release"
    const val CI = true
    const val BUILD_WEMEET_BOX = false
    const val BRANCH = "private_release_2.3.8"
    const val COMMIT_ID = "2546bdd5504aeaca04f1bd8600dfeed0ab2a4f3c"
    const val BUILD_ID = "9"
    const val QCI_BUILD_ID = "6094846"

    val getTinkerId: String
        get() = "0"

    /**
     * Release covers publish, gray and pre-publish builds; debug and dev_release count as
     * non-release.
     */
    val isReleaseVersion: Boolean
        get() = PACKAGE_TYPE == PACKAGE_TYPE_PUBLISHRELEASE
                || PACKAGE_TYPE == PACKAGE_TYPE_GRAYRELEASE
                || PACKAGE_TYPE == PACKAGE_TYPE_PREPUBLISHRELEASE

    val isPreReleaseVersion: Boolean
        get() = PACKAGE_TYPE == PACKAGE_TYPE_PREPUBLISHRELEASE

    val isPublicReleaseVersion: Boolean
        get() = PACKAGE_TYPE == PACKAGE_TYPE_PUBLISHRELEASE

    val isPackageTypeDebug: Boolean
        get() = PACKAGE_TYPE == PACKAGE_TYPE_DEBUG || PACKAGE_TYPE == "null"

    /**
     * Pre-publish builds are release builds yet still enable tools; with "publish_release" this
     * gives !true || false = false.
     */
    val isDebugToolsEnabled: Boolean
        get() = !isReleaseVersion || isPreReleaseVersion
}
