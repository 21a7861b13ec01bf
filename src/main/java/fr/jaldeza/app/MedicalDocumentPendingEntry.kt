/*
 * Serializable pairing of an entry with its source pages and optional layout key.
 */
package fr.jaldeza.app

import java.io.Serializable

data class MedicalDocumentPendingEntry(
    val entry: MedicalDocumentEntry,
    val sourcePages: Set<Int>,
    val layoutKey: String? = null
) : Serializable {
    companion object { const val serialVersionUID = 1L }
}
