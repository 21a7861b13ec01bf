/*
 * Holds one route-sheet mission as an immutable, Java-serializable record whose snapshot,
 * insurance and address fields default to null, while times, mileage and notes default to empty
 * strings.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

/**
 * Each instance built without an id gets a fresh random UUID string, and copy() keeps the existing
 * id unless one is passed. Serializing fails unless the held AddressSelection and PhotoItem
 * objects are serializable too.
 */
data class RouteSheetMission(
    val nomPatientSnapshot: String? = null,
    val prenomPatientSnapshot: String? = null,
    val dateNaissanceSnapshot: String? = null,
    val dateTransportSnapshot: String? = null,
    val serviceIdSnapshot: String? = null,
    val serviceDateSnapshot: String? = null,
    val numeroSecuriteSociale: String? = null,
    val numeroAmc: String? = null,
    val nomMutuelle: String? = null,
    val addressSelections: Map<String, AddressSelection>? = null,
    val autoPickupAddress: String? = null,
    val autoDestinationAddress: String? = null,
    val manualAddressFields: Set<String>? = null,
    val id: String = UUID.randomUUID().toString(),
    val numeroDossier: String = "",
    val patient: String = "",
    val depart: String = "",
    val priseEnCharge: String = "",
    val destination: String = "",
    val heureAppel: String = "",
    val heurePriseEnCharge: String = "",
    val heureDeposee: String = "",
    val kilometresDepart: String = "",
    val kilometresArrivee: String = "",
    val typeIssue: String = "",
    val observations: String = "",
    val documentsPatient: List<PhotoItem>? = null,
    val serviceShiftSnapshot: String? = null,
    val serviceCrewSnapshot: String? = null,
    val serviceVehicleSnapshot: String? = null,
    val serviceRegistrationSnapshot: String? = null,
    val sourceKey: String? = null
) : Serializable {
    companion object {
        /**
         * Java serialization checks this static value, so changing it makes previously serialized
         * instances fail to deserialize.
         */
        const val serialVersionUID = 1L
    }
}
