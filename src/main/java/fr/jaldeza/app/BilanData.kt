/*
 * Holds one intervention record as an immutable data class in which every field has a default, so
 * BilanData() is an empty bilan dated with currentDate(). Screens change it only through copy.
 * Most values are strings where blank means "not filled", which the readiness and report code rely
 * on. Optional sub-assessments are nullable, and the helpers at the end read them with a fresh
 * default in place of null and write them back through copy. The class is Serializable with a
 * fixed version number.
 */
package fr.jaldeza.app

import java.io.Serializable

/** Le bilan patient : un dossier d'intervention, tel que les écrans le lisent et l'écrivent. */
data class BilanData(
    // Mission
    val date: String = currentDate(),
    val numeroIntervention: String = "",
    val missionTrackingId: String? = null,
    val motif: String = "",
    val equipage: String = "",

    // Patient
    val nom: String = "",
    val prenom: String = "",
    val dateNaissance: String = "",
    val poids: String = "",

    // Constantes et examen
    val pouls: String = "",
    val glycemie: String = "",
    val temperature: String = "",
    val glasgow: String = "",
    val conscience: String = "",
    val orientation: String = "",
    val respiratoire: String = "",
    val effortRespiratoire: String = "",
    val perfusion: String = "",
    val cutaneAspect: String = "",
    val abdominal: String = "",
    val abdominalPalpation: String = "",
    val douleurThoraciqueType: String = "",
    val signesVigilance: String = "",

    // PLE
    val antecedents: String = "",
    val traitements: String = "",
    val allergies: String = "",
    val plePasseMedical: String = "",
    val pleTraitements: String = "",
    val pleMedicationHeure: String = "",
    val pleDernierePrise: String = "",
    val pleEvenement: String = "",

    // Modules cliniques
    val gynecoSymptome: String = "",
    val gynecoGrossessePossible: String = "",
    val malinasParite: String = "",
    val malinasTravail: String = "",
    val malinasContractions: String = "",
    val malinasIntervalle: String = "",
    val malinasPerteEaux: String = "",
    val personRescue: PersonRescueAssessment? = null,
    val convulsion: ConvulsionAssessment? = null,
    val lifestyle: LifestyleAssessment? = null,

    // Traumatisme (champs historiques repris dans traumaAssessment)
    val traumaAssessment: TraumaAssessment? = null,
    val traumatismeLesions: List<TraumaLesion> = emptyList(),
    val traumatismeType: String = "",
    val traumatismeLocalisation: String = "",
    val traumatismeTete: String = "",
    val traumatismeCou: String = "",
    val traumatismeThorax: String = "",
    val traumatismeAbdomen: String = "",
    val traumatismeBassin: String = "",
    val traumatismeMembreSuperieur: String = "",
    val traumatismeMembreInferieur: String = "",
    val traumatismeRachis: String = "",
    val traumatismeTetePrecision: String = "",
    val traumatismeCouPrecision: String = "",
    val traumatismeThoraxPrecision: String = "",
    val traumatismeAbdomenPrecision: String = "",
    val traumatismeBassinPrecision: String = "",
    val traumatismeMembreSuperieurPrecision: String = "",
    val traumatismeMembreInferieurPrecision: String = "",
    val traumatismeRachisPrecision: String = "",
    val traumatismeCoteDetails: String = "",
    val traumatismeSeveriteDetails: String = "",
    val traumatismeTypeDetails: String = "",
    val traumatismeTraitementDetails: String = "",

    // Photos et ECG
    val ecgReceptionId: String? = null,
    val photos: List<PhotoItem> = emptyList(),

    // Transport et clôture
    val moyenTransport: String = "",
    val heureArriveeHopital: String = "",
    val demandeRenfortActive: Boolean = false,
    val demandeRenfortTypes: String = "",
    val refusTransportActif: Boolean = false,
    val patientAbsentActif: Boolean = false,
    val bilanCloture: Boolean = false,

    // Contexte du service (bureau)
    val bureauServiceId: String? = null,
    val bureauServiceDate: String? = null,
    val bureauServiceShift: String? = null,

    // Vitals
    val tension: String = "",
    val frequenceRespiratoire: String = "",
    val spo2: String = "",
    val cetonemie: String = "",
    val vitalSnapshots: List<VitalSnapshot> = emptyList(),
    val xabcde: XabcdeAssessment? = null,
    val chronologie: Map<String, String> = emptyMap(),

    // Clinical modules
    val apgar: ApgarAssessment? = null,
    val oxygene: String = "",
    val debitOxygene: String = "",
    val materielUtilise: Map<String, Int> = emptyMap(),
    val avcSignes: String = "",
    val avcHeureDebut: String = "",
    val arretHeure: String = "",
    val arretGestes: String = "",
    val tsMoyen: String = "",
    val tsDetails: String = "",

    // Patient, mission et transport
    val lieuIntervention: String = "",
    val lieuInterventionSelection: AddressSelection? = null,
    val heureAppel: String = "",
    val heureSurPlace: String = "",
    val numeroSecuriteSociale: String = "",
    val numeroAmc: String = "",
    val nomMutuelle: String = "",
    val destination: String = "",
    val refusTransportMotif: String = "",
    val refusTransportHeure: String = "",
    val patientAbsent: PatientAbsentData? = null,

    // Clinical hub
    val legEdema: Map<String, String> = emptyMap(),

    // PDF export
    val signatureDraft: List<List<SignaturePoint>> = emptyList(),
) : Serializable {
    // Declared as a const in the companion, so it compiles to a static field of BilanData, where
    // Java serialization looks for it. Keeping it at 1 lets data written earlier be read while the
    // fields stay compatible.
    companion object {
        const val serialVersionUID = 1L
    }
}

/** Rattache le bilan au service du bureau (identifiant, date, créneau). */
fun BilanData.withBureauServiceContext(serviceId: String?, serviceDate: String?, serviceShift: String?): BilanData =
    copy(bureauServiceId = serviceId, bureauServiceDate = serviceDate, bureauServiceShift = serviceShift)

/**
 * A null lifestyle reads as a default LifestyleAssessment, without storing that default in the
 * bilan.
 */
fun BilanData.lifestyleValue(): LifestyleAssessment = lifestyle ?: LifestyleAssessment()

/**
 * Replaces the whole lifestyle assessment in a new copy of the bilan.
 */
fun BilanData.withLifestyle(value: LifestyleAssessment): BilanData = copy(lifestyle = value)

/**
 * The change receives the existing convulsion assessment, or a default one when the field is null,
 * and its result is always stored as non-null.
 */
fun BilanData.updateConvulsion(change: (ConvulsionAssessment) -> ConvulsionAssessment): BilanData =
    copy(convulsion = change(convulsion ?: ConvulsionAssessment()))

/**
 * Same read-with-default rule as lifestyleValue, applied to the person rescue assessment.
 */
fun personRescueAssessment(bilan: BilanData): PersonRescueAssessment = bilan.personRescue ?: PersonRescueAssessment()

/**
 * Applies the change to the current or default person rescue assessment and stores the result in a
 * copy.
 */
fun updatePersonRescue(bilan: BilanData, change: (PersonRescueAssessment) -> PersonRescueAssessment): BilanData =
    bilan.copy(personRescue = change(personRescueAssessment(bilan)))
