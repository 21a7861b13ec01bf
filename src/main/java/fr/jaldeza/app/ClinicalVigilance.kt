package fr.jaldeza.app

import fr.jaldeza.app.medicalengine.AmbuMedicalEngine
import fr.jaldeza.app.medicalengine.ClinicalCase
import fr.jaldeza.app.medicalengine.ClinicalObservation
import fr.jaldeza.app.medicalengine.DataSource
import fr.jaldeza.app.medicalengine.FindingSeverity
import fr.jaldeza.app.medicalengine.ObservationStatus
import fr.jaldeza.app.medicalengine.PatientProfile

/** Le bilan tel que le moteur médical le lit : une observation par donnée saisie. */
fun clinicalCaseOf(bilan: BilanData): ClinicalCase {
    // A null pressure leaves both pressure entries null, so neither becomes an observation.
    val pressure = clinicalBloodPressureValues(bloodPressureForClinicalAnalysis(bilan))
    // A pain is recorded on a trauma lesion; its intensity is each painful lesion's EVA, or the child's EVENDOL.
    val painful = traumaAssessmentOf(bilan).lesions.filter { "Douleur" in it.lesionTypes || it.painAssessments.isNotEmpty() }
    // Each lesion gives its first non-null score; a lesion with no score drops out, so eva can be
    // shorter than painful.
    val eva = painful.mapNotNull { lesion -> lesion.painAssessments.firstNotNullOfOrNull { it.score } }
    // The ECG received and attached to the report, with its reception time.
    val ecg = bilan.photos.lastOrNull { it.category == "ECG" }
    // Entries with a null or blank value produce no observation.
    val values = listOf(
        "vital.sbp" to pressure?.systolic?.toString(),
        "vital.dbp" to pressure?.diastolic?.toString(),
        "vital.glucose" to bilan.glycemie,
        "intervention.oxygen" to bilan.oxygene,
        "intervention.oxygen_flow" to bilan.debitOxygene,
        "document.ecg" to ecg?.let { "present" },
        "document.ecg_time" to ecg?.dateTime,
        "symptom.pain" to "present".takeIf { painful.isNotEmpty() },
        "vital.pain_score" to (evendolTotal(personRescueAssessment(bilan)) ?: eva.maxOrNull()?.takeIf { eva.size == painful.size })?.toString(),
    )
    // All observations share one timestamp, to the minute.
    val now = currentDateTime()
    // Age is whole years, rounded down: 30 months gives 2. Weight accepts a decimal comma: "12,5"
    // gives 12.5, and unreadable text gives null.
    return ClinicalCase(
        id = bilan.missionTrackingId ?: bilan.numeroIntervention,
        patient = PatientProfile(
            ageYears = calculateAgeInMonths(bilan.dateNaissance)?.div(12),
            weightKg = bilan.poids.replace(',', '.').toDoubleOrNull()
        ),
        observations = values.filterNot { it.second.isNullOrBlank() }.map { (code, value) ->
            ClinicalObservation(code, code, value, status = ObservationStatus.KNOWN, timestamp = now, source = DataSource.CREW)
        }
    )
}

/**
 * List order sets the order of reasons in the vitals alert.
 */
private val vitalChecks = listOf(
    Triple<VitalReference, String, (BilanData) -> String>(VitalReference.PULSE, "Pouls") { it.pouls },
    Triple<VitalReference, String, (BilanData) -> String>(VitalReference.SYSTOLIC_BLOOD_PRESSURE, "Tension systolique") { bloodPressureForClinicalAnalysis(it) },
    Triple<VitalReference, String, (BilanData) -> String>(VitalReference.RESPIRATORY_RATE, "Fréquence respiratoire") { it.frequenceRespiratoire },
    Triple<VitalReference, String, (BilanData) -> String>(VitalReference.OXYGEN_SATURATION, "SpO2") { it.spo2 },
    Triple<VitalReference, String, (BilanData) -> String>(VitalReference.TEMPERATURE, "Température") { it.temperature },
)

/** Alertes de vigilance du bilan : constantes hors repères pour l'âge, puis constats du moteur médical. */
fun clinicalVigilanceAlerts(bilan: BilanData): List<ClinicalVigilanceAlert> {
    val ageMonths = calculateAgeInMonths(bilan.dateNaissance)
    val group = patientAgeGroup(ageMonths)
    // The value is read again when building the reason text.
    val outside = vitalChecks.filter { (reference, _, value) -> isOutsideAgeBasedReference(reference, value(bilan), ageMonths) }
    // At most one alert, listing every vital out of range. Bounds are truncated, so 36.5 shows as
    // 36.
    val vitals = if (outside.isEmpty()) emptyList() else listOf(
        ClinicalVigilanceAlert(
            module = "Constantes",
            level = ClinicalVigilanceLevel.ORANGE,
            title = "Constantes hors repères (${group.displayName.lowercase()})",
            reasons = outside.map { (reference, label, value) ->
                val range = vitalReferenceRange(reference, ageMonths)
                "$label ${value(bilan)} — repère ${range.minimum.toInt()}–${range.maximum.toInt()}"
            },
            action = "Contrôler les constantes et transmettre à la régulation selon les protocoles.",
            route = "constantes"
        )
    )
    val findings = AmbuMedicalEngine.analyze(clinicalCaseOf(bilan)).findings.map { finding ->
        ClinicalVigilanceAlert(
            module = "Assistant de documentation",
            level = when (finding.severity) {
                // Any severity other than INFO or VIGILANCE maps to RED.
                FindingSeverity.INFO -> ClinicalVigilanceLevel.INFORMATION
                FindingSeverity.VIGILANCE -> ClinicalVigilanceLevel.ORANGE
                else -> ClinicalVigilanceLevel.RED
            },
            title = finding.title,
            reasons = listOf(finding.explanation) + finding.missingData.map { "À compléter : $it" },
            action = "Vérifier la saisie.",
            route = when {
                // First match wins: oxygen codes before ECG before pain. The prefix also covers
                // oxygen_flow and ecg_time.
                finding.triggeredBy.any { it.startsWith("intervention.oxygen") } -> "oxygenotherapie"
                finding.triggeredBy.any { it.startsWith("document.ecg") } -> "photos"
                "symptom.pain" in finding.triggeredBy -> "traumatisme"
                else -> "constantes"
            }
        )
    }
    // The vitals alert, when present, always comes first.
    return vitals + findings
}
