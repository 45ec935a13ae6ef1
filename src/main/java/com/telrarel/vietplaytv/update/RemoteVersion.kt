/*
 * Carries a remote build's version fields, APK location and optional changelog.
 */
package com.telrarel.vietplaytv.update

data class RemoteVersion(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val changelog: String?
)
