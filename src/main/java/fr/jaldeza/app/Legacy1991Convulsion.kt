/*
 * Lets Java deserialization fill thirteen nullable String fields of a convulsion record by name.
 * readResolve then replaces the instance with whatever upgradeLegacyRecord returns for the simple
 * name ConvulsionAssessment and a map holding every field under its own name.
 */
package fr.jaldeza.app

import java.io.Serializable

/**
 * Placeholder for historical serialized ConvulsionAssessment values.
 * On deserialization they are upgraded to the current record.
 */
class Legacy1991Convulsion : Serializable {
    var statut: String? = null
    var heureDebut: String? = null
    var dureeMinutes: String? = null
    var nombreCrises: String? = null
    var retourConscience: String? = null
    var premiereCrise: String? = null
    var epilepsieConnue: String? = null
    var manifestations: String? = null
    var phasePostCritique: String? = null
    var contexte: String? = null
    var traitement: String? = null
    var heureTraitement: String? = null
    var observations: String? = null

    companion object {
        const val serialVersionUID = 1L
    }

    /**
     * ObjectInputStream calls this reflectively once the fields are set. Fields missing from a
     * stream arrive in the map as null, because reading leaves unmatched reference fields at the
     * JVM default instead of running the initializers.
     */
    @Suppress("unused")
    private fun readResolve(): Any? = upgradeLegacyRecord(
        simpleName = "ConvulsionAssessment",
        values = mapOf(
            "statut" to statut,
            "heureDebut" to heureDebut,
            "dureeMinutes" to dureeMinutes,
            "nombreCrises" to nombreCrises,
            "retourConscience" to retourConscience,
            "premiereCrise" to premiereCrise,
            "epilepsieConnue" to epilepsieConnue,
            "manifestations" to manifestations,
            "phasePostCritique" to phasePostCritique,
            "contexte" to contexte,
            "traitement" to traitement,
            "heureTraitement" to heureTraitement,
            "observations" to observations,
        ),
    )

}
