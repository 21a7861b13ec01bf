/*
 * Outcome of queueing a send: message, warning flag and optional entry id.
 */
package fr.jaldeza.app

internal data class PendingQueueResult(
    val queued: Boolean,
    val message: String,
    val warning: Boolean = false,
    val entryId: String? = null
)
