/*
 * Immutable, Java-serializable record of one invoice annex, with optional bureau, insurance and
 * address fields left null until set, and every other field given a string or list default.
 * Data-class equality and copy() compare and carry every field, id included.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

/**
 * Omitting id draws a new random UUID per construction, so two otherwise identical instances are
 * unequal; copy() keeps the existing id. Serializing fails with NotSerializableException if the
 * stored AddressSelection or SignaturePoint values are not serializable.
 */
data class InvoiceAnnexData(
    val bureauServiceId: String? = null,
    val bureauServiceDate: String? = null,
    val bureauServiceShift: String? = null,
    val bureauRouteSheetId: String? = null,
    val numeroSecuriteSociale: String? = null,
    val numeroAmc: String? = null,
    val nomMutuelle: String? = null,
    val bilanSourceKey: String? = null,
    val addressSelections: Map<String, AddressSelection>? = null,
    val id: String = UUID.randomUUID().toString(),
    val missionId: String = "",
    val numeroDossier: String = "",
    val nom: String = "",
    val prenom: String = "",
    val dateNaissance: String = "",
    val dateTransport: String = currentDate(),
    val modeTransport: String = "Ambulance",
    val priseEnCharge: String = "",
    val destination: String = "",
    val heurePriseEnCharge: String = "",
    val heureArrivee: String = "",
    val distance: String = "",
    val vehicule: String = "",
    val immatriculation: String = "",
    val situationsFacturation: String = "",
    val autreSituation: String = "",
    val tiersPayant: String = "",
    val transportPartage: String = "Non applicable",
    val prescription: String = "",
    val numeroPrescription: String = "",
    val prescripteur: String = "",
    val accordPrealable: String = "Non requis",
    val referenceAccord: String = "",
    val typeSignataire: String = "Patient",
    val nomRepresentant: String = "",
    val dateHeureAttestation: String = "",
    val signatureDraft: List<List<SignaturePoint>> = emptyList(),
    val equipage: String = "",
    val cloture: String = "",
    val observations: String = ""
) : Serializable {
    companion object {
        /**
         * const in a companion becomes a static field on the outer class, where Java serialization
         * looks for it; changing the value makes previously serialized instances fail to
         * deserialize.
         */
        const val serialVersionUID = 1L
    }
}
