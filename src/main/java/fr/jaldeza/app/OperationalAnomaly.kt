/*
 * Holds one reported vehicle anomaly as an immutable serializable record; defaults give each new
 * instance a fresh random id and an unresolved state.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class OperationalAnomaly(
    val id: String = UUID.randomUUID().toString(),
    val createdAt: String = currentDateTime(),
    val vehicle: String = "",
    val category: String = "",
    val description: String = "",
    val reportedBy: String = "",
    val resolved: Boolean = false,
    val resolvedAt: String = "",
    val resolutionComment: String = ""
) : Serializable {
    companion object {
        /**
         * Being const in the companion makes this a static field of the class, which Java
         * serialization reads as the stream version.
         */
        const val serialVersionUID: Long = 1L
    }
}
