/*
 * Holds one offered update's version, APK URL, sha256 text, notes and mandatory flag.
 */
package fr.jaldeza.app

internal data class AvailableAppUpdate(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val notes: String,
    val mandatory: Boolean
)
