/*
 * Serializable service vehicle record whose displayName derives a readable label from its fields.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class ServiceVehicle(
    val id: String = UUID.randomUUID().toString(),
    val libelle: String = "",
    val immatriculation: String = "",
    val type: String = "ASSU"
) : Serializable {
    fun displayName(): String {
        val vehicleType = type.trim()
        val label = libelle.trim()
        // The type is appended only when the label lacks it, ignoring case: "Ambulance" with
        // "ASSU" gives "Ambulance — ASSU", while "VSL assu" stays unchanged.
        val readableLabel = if (
            label.isNotBlank() && type.isNotBlank() && !libelle.contains(type, ignoreCase = true)
        ) {
            "$label — $vehicleType"
        } else {
            label
        }
        // A blank label falls back to the trimmed immatriculation.
        return readableLabel.trim().ifBlank { immatriculation.trim() }
    }

    companion object {
        const val serialVersionUID = 1L
    }
}
