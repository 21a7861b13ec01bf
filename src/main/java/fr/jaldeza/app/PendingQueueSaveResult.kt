package fr.jaldeza.app

private data class PendingQueueSaveResult(
    val success: Boolean,
    val message: String = ""
)
