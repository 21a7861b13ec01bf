package fr.jaldeza.app

internal data class StoredDraftState(
    val encoded: String?,
    val updatedAt: Long,
    val revisions: String,
    val rassurFence: String?
)
