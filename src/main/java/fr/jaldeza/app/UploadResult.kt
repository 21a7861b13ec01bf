/*
 * The outcome of one upload: a success flag, an optional HTTP code, a message and retry hints.
 */
package fr.jaldeza.app

internal data class UploadResult(
    val success: Boolean,
    val httpCode: Int?,
    val message: String,
    val retryable: Boolean,
    val retryAfter: String? = null,
    val receiptId: String? = null
)
