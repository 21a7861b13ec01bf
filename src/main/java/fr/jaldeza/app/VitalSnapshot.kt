/*
 * Holds one vital-sign reading set tied to a dossier key, stored as strings that default to empty
 * or null when not entered.
 */
package fr.jaldeza.app

import java.io.Serializable
import java.util.UUID

data class VitalSnapshot(
    val id: String = UUID.randomUUID().toString(),
    val dossierKey: String,
    val recordedAt: String = currentDateTime(),
    val label: String = "Surveillance",
    val tension: String = "",
    val tensionDroite: String? = null,
    val fc: String = "",
    val fr: String = "",
    val spo2: String = "",
    val spo2O2: String? = null,
    val debitO2: String? = null,
    val glasgow: String? = null,
    val temperature: String = "",
    val douleur: String = "",
    val glycemie: String = "",
    val hemocue: String = "",
    val cetonemie: String = ""
) : Serializable {
    companion object {
        /**
         * A fixed version lets Java serialization read back stored snapshots after compatible
         * field changes.
         */
        const val serialVersionUID = 1L
    }
}
