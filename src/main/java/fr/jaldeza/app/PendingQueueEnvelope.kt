/*
 * Serializable wrapper pairing a schema version with pending send entries.
 */
package fr.jaldeza.app

import java.io.Serializable

internal data class PendingQueueEnvelope(
    val schemaVersion: Int,
    val entries: ArrayList<PendingSendEntry>
) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
