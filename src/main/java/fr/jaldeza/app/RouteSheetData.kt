/*
 * Holds one route sheet as an immutable, serializable record of vehicle, crew, service times,
 * missions, signature strokes and notes, where every field has a default so a blank sheet needs no
 * arguments.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

/**
 * Defaults apply only when an argument is omitted, so each new sheet gets a fresh random UUID and
 * currentDate(), while copy() keeps the existing id and date.
 */
data class RouteSheetData(
    val id: String = UUID.randomUUID().toString(),
    val date: String = currentDate(),
    val serviceId: String? = null,
    val vehicule: String = "",
    val immatriculation: String = "",
    val kilometresDepart: String = "",
    val kilometresRetour: String = "",
    val equipage: String = "",
    val creneauService: String? = null,
    val heureDebutService: String = "",
    val heurePause: String? = null,
    val heureFinPause: String? = null,
    val heureFinService: String = "",
    val secteur: String = "",
    val missions: List<RouteSheetMission> = emptyList(),
    val signataire: String = "",
    val signatureDateHeure: String = "",
    val signatureDraft: List<List<SignaturePoint>> = emptyList(),
    val note: String = "",
    val driver: String = "",
    val nurse: String = "",
    val origin: String = "",
    val destination: String = "",
    val observations: String = "",
    val mission: String = "",
    val patient: String = "",
    val excludedMissionKeys: Set<String>? = null
) : Serializable {
    companion object {
        /**
         * Java serialization compares this value when reading, and every field's type must itself
         * be serializable for writing to succeed.
         */
        const val serialVersionUID = 1L
    }
}
