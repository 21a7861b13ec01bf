/*
 * Bundles a stored draft's encoded text, savedAt value, revisions and rassurFence.
 */
package fr.jaldeza.app

internal data class StoredDraftState(
    val encoded: String?,
    val savedAt: Long,
    val revisions: String,
    val rassurFence: String?
)
