/*
 * Reports whether saving succeeded, plus an optional message.
 */
package fr.jaldeza.app

internal data class PendingQueueSaveResult(
    val success: Boolean,
    val message: String = ""
)
