/*
 * Lets Java deserialization read the nullable fields of a serialized person rescue assessment and
 * then swap this object for something else. ObjectInputStream sets each var from the stream, then
 * calls readResolve. readResolve packs every field into one map keyed by the field's name and
 * passes that map, with the target simple name, to upgradeLegacyRecord. The object that readObject
 * hands back to the caller is readResolve's result, not this instance. Fields that a given stream
 * never recorded reach the map as null.
 */
package fr.jaldeza.app

import java.io.Serializable

/**
 * Placeholder for historical serialized PersonRescueAssessment values.
 * On deserialization they are upgraded to the current record.
 */
class Legacy1990PersonRescue : Serializable {
    /**
     * Java serialization matches stream fields to backing fields by name and type, not by
     * declaration order, so these vars can be reordered safely. Renaming one stops old streams
     * from filling it, and changing its type can make reading fail. The = null initializers are
     * not run when an object is read, because the constructor of a Serializable class is skipped.
     * Unmatched fields are null only because that is the JVM default for reference fields.
     */
    var abdomenDebut: String? = null
    var observationsOculaires: String? = null
    var abdomenCaracteres: String? = null
    var nouveauNeRespiration: String? = null
    var abdomenIrradiation: String? = null
    var nouveauNeFrequenceCardiaque: String? = null
    var vomissements: String? = null
    var nouveauNeCouleur: String? = null
    var aspectVomissements: String? = null
    var nouveauNeProtectionThermique: String? = null
    var transit: String? = null
    var nouveauNeCordon: String? = null
    var sellesSang: String? = null
    var hemorragiePostPartum: String? = null
    var signesUrinaires: String? = null
    var observationsNouveauNe: String? = null
    var abdomenDistendu: String? = null
    var observationsAbdomen: String? = null
    var brulureMecanisme: String? = null
    var brulureProfondeur: String? = null
    var brulureSurface: String? = null
    var brulureLocalisation: String? = null
    var brulureCirculaire: String? = null
    var brulureVoiesAeriennes: String? = null
    var brulureRefroidissement: String? = null
    var heureBrulure: String? = null
    var observationsBrulure: String? = null
    var alimentationEnfant: String? = null
    var urinesEnfant: String? = null
    var pausesRespiratoires: String? = null
    var lutteRespiratoireEnfant: String? = null
    var comportementEnfant: String? = null
    /**
     * This is one of the five evendol fields, the only Int? fields in the class. They are stored
     * as boxed Integer values, so upgradeLegacyRecord receives Integer values for these keys and
     * String values for every other key.
     */
    var evendolExpression: Int? = null
    var malaiseType: String? = null
    var evendolMimique: Int? = null
    var perteConnaissance: String? = null
    var evendolMouvements: Int? = null
    var dureePerteConnaissance: String? = null
    var evendolPosition: Int? = null
    var circonstancesMalaise: String? = null
    var evendolRelation: Int? = null
    var positionMalaise: String? = null
    var observationsEnfant: String? = null
    var prodromes: String? = null
    var circonstance: String? = null
    var recuperation: String? = null
    var dureeExposition: String? = null
    var signesCardiaquesAssocies: String? = null
    var environnementSource: String? = null
    var traumatismeAssocie: String? = null
    var plusieursVictimes: String? = null
    var observationsMalaise: String? = null
    var ameliorationAirLibre: String? = null
    var obstruction: String? = null
    var mesureCo: String? = null
    var toux: String? = null
    var observationsCirconstance: String? = null
    var paroleRespiration: String? = null
    var confusionDebut: String? = null
    var gestesDesobstruction: String? = null
    var confusionFluctuante: String? = null
    var corpsEtrangerExpulse: String? = null
    var changementEtatHabituel: String? = null
    var evolutionObstruction: String? = null
    var dangerImmediat: String? = null
    var observationsObstruction: String? = null
    var hallucinationsDelire: String? = null
    var hemorragieType: String? = null
    var observationsComportement: String? = null
    var hemorragieAbondance: String? = null
    var oeilAtteinte: String? = null
    var hemorragieControlee: String? = null
    var oeilCote: String? = null
    var heureDebutHemorragie: String? = null
    var baisseVision: String? = null
    var observationsHemorragie: String? = null
    var produitOculaire: String? = null
    var abdomenLocalisation: String? = null
    var rincageOculaire: String? = null

    companion object {
        /**
         * ObjectInputStream rejects a stream whose recorded serialVersionUID differs from this
         * value by throwing InvalidClassException, so the value must match the one the stored data
         * was written with. As a const in the companion object, it compiles to the static final
         * long field on this class that serialization looks for.
         */
        const val serialVersionUID = 1L
    }

    /**
     * ObjectInputStream finds this method by reflection after all fields are read, so nothing in
     * Kotlin calls it and the unused warning is silenced. It must keep this exact name, take no
     * arguments and return Any?, which compiles to Object. The map keys are string literals, so
     * renaming a property leaves its key unchanged unless the literal is edited too.
     */
    @Suppress("unused")
    private fun readResolve(): Any? = upgradeLegacyRecord(
        simpleName = "PersonRescueAssessment",
        values = mapOf(
            "abdomenDebut" to abdomenDebut,
        "observationsOculaires" to observationsOculaires,
        "abdomenCaracteres" to abdomenCaracteres,
        "nouveauNeRespiration" to nouveauNeRespiration,
        "abdomenIrradiation" to abdomenIrradiation,
        "nouveauNeFrequenceCardiaque" to nouveauNeFrequenceCardiaque,
        "vomissements" to vomissements,
        "nouveauNeCouleur" to nouveauNeCouleur,
        "aspectVomissements" to aspectVomissements,
        "nouveauNeProtectionThermique" to nouveauNeProtectionThermique,
        "transit" to transit,
        "nouveauNeCordon" to nouveauNeCordon,
        "sellesSang" to sellesSang,
        "hemorragiePostPartum" to hemorragiePostPartum,
        "signesUrinaires" to signesUrinaires,
        "observationsNouveauNe" to observationsNouveauNe,
        "abdomenDistendu" to abdomenDistendu,
        "observationsAbdomen" to observationsAbdomen,
        "brulureMecanisme" to brulureMecanisme,
        "brulureProfondeur" to brulureProfondeur,
        "brulureSurface" to brulureSurface,
        "brulureLocalisation" to brulureLocalisation,
        "brulureCirculaire" to brulureCirculaire,
        "brulureVoiesAeriennes" to brulureVoiesAeriennes,
        "brulureRefroidissement" to brulureRefroidissement,
        "heureBrulure" to heureBrulure,
        "observationsBrulure" to observationsBrulure,
        "alimentationEnfant" to alimentationEnfant,
        "urinesEnfant" to urinesEnfant,
        "pausesRespiratoires" to pausesRespiratoires,
        "lutteRespiratoireEnfant" to lutteRespiratoireEnfant,
        "comportementEnfant" to comportementEnfant,
        "evendolExpression" to evendolExpression,
        "malaiseType" to malaiseType,
        "evendolMimique" to evendolMimique,
        "perteConnaissance" to perteConnaissance,
        "evendolMouvements" to evendolMouvements,
        "dureePerteConnaissance" to dureePerteConnaissance,
        "evendolPosition" to evendolPosition,
        "circonstancesMalaise" to circonstancesMalaise,
        "evendolRelation" to evendolRelation,
        "positionMalaise" to positionMalaise,
        "observationsEnfant" to observationsEnfant,
        "prodromes" to prodromes,
        "circonstance" to circonstance,
        "recuperation" to recuperation,
        "dureeExposition" to dureeExposition,
        "signesCardiaquesAssocies" to signesCardiaquesAssocies,
        "environnementSource" to environnementSource,
        "traumatismeAssocie" to traumatismeAssocie,
        "plusieursVictimes" to plusieursVictimes,
        "observationsMalaise" to observationsMalaise,
        "ameliorationAirLibre" to ameliorationAirLibre,
        "obstruction" to obstruction,
        "mesureCo" to mesureCo,
        "toux" to toux,
        "observationsCirconstance" to observationsCirconstance,
        "paroleRespiration" to paroleRespiration,
        "confusionDebut" to confusionDebut,
        "gestesDesobstruction" to gestesDesobstruction,
        "confusionFluctuante" to confusionFluctuante,
        "corpsEtrangerExpulse" to corpsEtrangerExpulse,
        "changementEtatHabituel" to changementEtatHabituel,
        "evolutionObstruction" to evolutionObstruction,
        "dangerImmediat" to dangerImmediat,
        "observationsObstruction" to observationsObstruction,
        "hallucinationsDelire" to hallucinationsDelire,
        "hemorragieType" to hemorragieType,
        "observationsComportement" to observationsComportement,
        "hemorragieAbondance" to hemorragieAbondance,
        "oeilAtteinte" to oeilAtteinte,
        "hemorragieControlee" to hemorragieControlee,
        "oeilCote" to oeilCote,
        "heureDebutHemorragie" to heureDebutHemorragie,
        "baisseVision" to baisseVision,
        "observationsHemorragie" to observationsHemorragie,
        "produitOculaire" to produitOculaire,
        "abdomenLocalisation" to abdomenLocalisation,
        "rincageOculaire" to rincageOculaire
        ),
    )

}
