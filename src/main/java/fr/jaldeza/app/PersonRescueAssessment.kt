/*
 * Holds one person-rescue assessment as an immutable, serializable record that is filled in by
 * topic, with blank lines in the constructor separating the groups. Each property has a default,
 * so the no-argument constructor works and callers can set only the answers they have. Because it
 * is a data class, a single answer is changed with copy(), which returns a new instance, and
 * equality compares every property.
 */
package fr.jaldeza.app

import java.io.Serializable

/**
 * Most answers are non-null Strings that default to empty. Only hydration and the five evendol
 * scores are nullable and default to null. With Java serialization, an instance whose hydration is
 * non-null can be written only if HydrationAssessment is also Serializable.
 */
data class PersonRescueAssessment(
    val hydration: HydrationAssessment? = null,
    val malaiseType: String = "",
    val perteConnaissance: String = "",
    val dureePerteConnaissance: String = "",
    val circonstancesMalaise: String = "",
    val positionMalaise: String = "",
    val prodromes: String = "",
    val recuperation: String = "",
    val signesCardiaquesAssocies: String = "",
    val traumatismeAssocie: String = "",
    val observationsMalaise: String = "",

    val obstruction: String = "",
    val toux: String = "",
    val paroleRespiration: String = "",
    val gestesDesobstruction: String = "",
    val corpsEtrangerExpulse: String = "",
    val evolutionObstruction: String = "",
    val observationsObstruction: String = "",

    val hemorragieType: String = "",
    val hemorragieAbondance: String = "",
    val hemorragieControlee: String = "",
    val heureDebutHemorragie: String = "",
    val observationsHemorragie: String = "",

    val abdomenLocalisation: String = "",
    val abdomenDebut: String = "",
    val abdomenCaracteres: String = "",
    val abdomenIrradiation: String = "",
    val vomissements: String = "",
    val aspectVomissements: String = "",
    val transit: String = "",
    val sellesSang: String = "",
    val signesUrinaires: String = "",
    val abdomenDistendu: String = "",
    val observationsAbdomen: String = "",

    val brulureMecanisme: String = "",
    val brulureProfondeur: String = "",
    val brulureSurface: String = "",
    val brulureLocalisation: String = "",
    val brulureCirculaire: String = "",
    val brulureVoiesAeriennes: String = "",
    val brulureRefroidissement: String = "",
    val heureBrulure: String = "",
    val observationsBrulure: String = "",

    val alimentationEnfant: String = "",
    val urinesEnfant: String = "",
    val pausesRespiratoires: String = "",
    val lutteRespiratoireEnfant: String = "",
    val comportementEnfant: String = "",
    val evendolExpression: Int? = null,
    val evendolMimique: Int? = null,
    val evendolMouvements: Int? = null,
    val evendolPosition: Int? = null,
    val evendolRelation: Int? = null,
    val observationsEnfant: String = "",

    val circonstance: String = "",
    val dureeExposition: String = "",
    val environnementSource: String = "",
    val plusieursVictimes: String = "",
    val ameliorationAirLibre: String = "",
    val mesureCo: String = "",
    val observationsCirconstance: String = "",

    val confusionDebut: String = "",
    val confusionFluctuante: String = "",
    val changementEtatHabituel: String = "",
    val dangerImmediat: String = "",
    val hallucinationsDelire: String = "",
    val observationsComportement: String = "",

    val oeilAtteinte: String = "",
    val oeilCote: String = "",
    val baisseVision: String = "",
    val produitOculaire: String = "",
    val rincageOculaire: String = "",
    val observationsOculaires: String = "",

    val nouveauNeRespiration: String = "",
    val nouveauNeFrequenceCardiaque: String = "",
    val nouveauNeCouleur: String = "",
    val nouveauNeProtectionThermique: String = "",
    val nouveauNeCordon: String = "",
    val hemorragiePostPartum: String = "",
    val observationsNouveauNe: String = ""
) : Serializable {
    // Kotlin compiles a const val in a companion object to a static field on the outer class,
    // which is where Java serialization looks for it.
    companion object {
        /**
         * With this value fixed, the stream version no longer comes from the class structure, so
         * adding a property does not change it by itself.
         */
        const val serialVersionUID = 1L
    }
}
