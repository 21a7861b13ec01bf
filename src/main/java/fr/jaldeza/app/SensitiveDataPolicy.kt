/*
 * Sets the retention times for cleartext artefacts and deletes expired ones. The purge checks a
 * fixed list of cache subdirectories plus the cache root, and returns how many files were actually
 * deleted. The clipboard expiry test lives here too, so clipboard cleanup and file purging share
 * one place for their timing rules.
 */
package fr.jaldeza.app

import java.io.File

/**
 * 6 × 60 × 60 × 1000 = 21 600 000 ms, i.e. six hours.
 */
const val CAMERA_CAPTURE_TTL_MS: Long = 6L * 60 * 60 * 1000
const val CLEARTEXT_PDF_TTL_MS: Long = 30L * 60 * 1000
const val SENSITIVE_CLIP_TTL_MS: Long = 60L * 1000

/**
 * Removes only expired throwaway copies under [cacheDirectory]: camera captures,
 * operational PDFs, route previews and ECG exports. Files with the "amb"
 * extension are never removed.
 */
fun purgeExpiredCleartextCache(
    cacheDirectory: File,
    now: Long,
    beforeDelete: (File) -> Unit = {}
): Int {
    // If the cache directory cannot be resolved, nothing is swept and 0 is returned.
    val root = runCatching { cacheDirectory.canonicalFile }.getOrNull() ?: return 0
    var deleted = 0
    // Only the direct children of a directory are examined, so nested folders such as
    // route_previews/documents must be listed on their own.
    fun sweep(relativeOrEmpty: String, ttl: Long, predicate: (File) -> Boolean = { true }) {
        val directory = if (relativeOrEmpty.isEmpty()) root else File(root, relativeOrEmpty)
        // Skip directories that resolve elsewhere (e.g. through a symlink) or cannot be resolved.
        if (runCatching { directory.canonicalFile != directory.absoluteFile }.getOrDefault(true)) return
        runCatching { directory.listFiles() }.getOrNull().orEmpty().forEach { file ->
            val deletable = runCatching {
                val lastModified = file.lastModified()
                // A file qualifies only if its timestamp is positive, not in the future, and at
                // least ttl old. For example, with ttl 1 800 000, lastModified 1 000 000 and now 2
                // 800 000, the age equals ttl and the file is deleted.
                file.isFile &&
                    file.canonicalFile == file.absoluteFile &&
                    !file.extension.equals("amb", ignoreCase = true) &&
                    predicate(file) &&
                    lastModified > 0L &&
                    now >= lastModified && now - lastModified >= ttl
            }.getOrDefault(false)
            // The hook runs before deletion. An exception there or in delete, or a false result
            // from delete, leaves the count unchanged.
            if (deletable && runCatching {
                    beforeDelete(file)
                    file.delete()
                }.getOrDefault(false)
            ) deleted++
        }
    }
    listOf("camera_captures").forEach { sweep(it, CAMERA_CAPTURE_TTL_MS) }
    listOf(
        "operational_exports",
        "operational_merge",
        "invoice_annex_previews",
        "route_exports",
        "route_previews",
        "route_previews/documents",
        "ecg_exports"
    ).forEach { sweep(it, CLEARTEXT_PDF_TTL_MS) }
    // In the cache root itself, only PDFs whose names start with jaldeza_ecg_ are considered.
    sweep("", CLEARTEXT_PDF_TTL_MS) { it.name.startsWith("jaldeza_ecg_") && it.extension.equals("pdf", true) }
    return deleted
}

/**
 * A missing expiry is read as 0 and never counts as expired, and a clip from another owner never
 * matches.
 */
fun ownedSensitiveClipExpired(
    owner: String?,
    expectedOwner: String,
    expiresAt: Long,
    now: Long
): Boolean = expectedOwner.isNotBlank() && owner == expectedOwner && expiresAt > 0L && now >= expiresAt
