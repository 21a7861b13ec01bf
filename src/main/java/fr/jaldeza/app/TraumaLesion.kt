/*
 * Immutable serializable lesion record in which only zone must be given.
 */
package fr.jaldeza.app

import java.io.Serializable

data class TraumaLesion(
    val id: Long = System.nanoTime(),
    val zone: String,
    val type: String = "Douleur",
    val severite: String = "Non évalué",
    val description: String = "",
    val soins: List<String> = emptyList(),
    val autreSoin: String = ""
) : Serializable {
    /**
     * Serialized forms read back only while this value stays the same.
     */
    companion object { const val serialVersionUID = -6972460543806872373L }
}
