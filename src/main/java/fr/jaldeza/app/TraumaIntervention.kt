/*
 * Immutable serializable record of one intervention, whose text fields and type list default to
 * empty.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class TraumaIntervention(
    val id: String = UUID.randomUUID().toString(),
    val types: List<String> = emptyList(),
    val performedAt: String = "",
    val performedBy: String = "",
    val equipment: String = "",
    val tolerance: String = "",
    val result: String = "",
    val notes: String = ""
) : Serializable {
    companion object { const val serialVersionUID = 1L }
}
