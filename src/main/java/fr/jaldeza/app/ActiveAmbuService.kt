/*
 * Holds one serializable shift record whose defaults take a random id and the current date and
 * time; the label methods turn crew and vehicle into display text.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class ActiveAmbuService(
    val id: String = UUID.randomUUID().toString(),
    val date: String = currentDate(),
    val creneau: String = "07:00 \u2192 14:00",
    val heureDebutReelle: String = currentTime(),
    val heureFinReelle: String = "",
    val equipage: List<ServiceCrewMember> = emptyList(),
    val vehicule: ServiceVehicle = ServiceVehicle(),
    val secteur: String = "",
    val materialUsageByMission: Map<String, Map<String, Int>> = emptyMap(),
    val actif: Boolean = true
) : Serializable {
    companion object {
        /**
         * Fixed version number so serialized copies stay readable while the fields are unchanged.
         */
        const val serialVersionUID = 1L
    }

    fun crewLabel(): String {
        // An empty crew yields an empty string.
        return equipage.joinToString(" / ") { it.displayName() }
    }

    fun routeSheetCrewLabel(): String {
        return equipage.joinToString(" / ") { it.routeSheetDisplayName() }
    }

    fun vehicleLabel(): String {
        return vehicule.displayName()
    }
}
