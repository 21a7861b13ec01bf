/*
 * Carries a server acknowledgement, where hospitalId may be absent.
 */
package fr.jaldeza.app

data class ServerReceipt(
    val ok: Boolean,
    val id: String,
    val type: String,
    val sha256: String,
    val receivedAt: String,
    val hospitalId: String? = null
)
