package fr.jaldeza.app

import androidx.compose.runtime.MutableState

/** The report's structured trauma record; an older report's lesions come back through [migrateLegacyTrauma]. */
fun traumaAssessmentOf(bilan: BilanData): TraumaAssessment =
    bilan.traumaAssessment ?: migrateLegacyTrauma(bilan.traumatismeLesions, bilan.missionTrackingId ?: bilan.numeroIntervention)

internal fun updateLesion(assessment: TraumaAssessment, onChange: (BilanData) -> Unit, bilan: BilanData, lesion: TraumaDetailedLesion) {
    onChange(bilan.copy(traumaAssessment = updateTraumaLesion(assessment, lesion, assessment.revision, currentDateTime())))
}

internal fun createLesion(
    bilan: BilanData,
    selectedLesionIdState: MutableState<String?>,
    assessment: TraumaAssessment,
    onChange: (BilanData) -> Unit,
    region: TraumaAnatomicalRegion?,
    side: String,
    viewOrientation: String
) {
    // With no region selected, the tap creates nothing.
    if (region == null) return
    // One timestamp is used for both fields, so a new lesion starts with createdAt equal to
    // updatedAt.
    val at = currentDateTime()
    val lesion = TraumaDetailedLesion(
        anatomicalRegionId = region.id, anatomicalLabel = region.label, parentRegion = region.parent,
        side = side, viewOrientation = viewOrientation, createdAt = at, updatedAt = at, createdBy = bilan.equipage
    )
    // The lesion is selected before saving, so the editor opens on it as soon as the report comes
    // back with it.
    selectedLesionIdState.value = lesion.id
    updateLesion(assessment, onChange, bilan, lesion)
}

// One check per stage: saving a stage again replaces it.
internal fun saveNeurovascularAssessment(
    lesion: TraumaDetailedLesion,
    onUpdate: (TraumaDetailedLesion) -> Unit,
    stage: MutableState<String>,
    assessment: TraumaNeurovascularAssessment
) {
    // A blank stage takes the stage on screen, and the screen's stage then follows the saved
    // record.
    val saved = assessment.copy(stage = assessment.stage.ifBlank { stage.value }, assessedAt = currentDateTime())
    stage.value = saved.stage
    // Removing and then appending moves the saved stage to the end of the list, and the PDF
    // follows list order.
    onUpdate(lesion.copy(neurovascularAssessments = lesion.neurovascularAssessments.filterNot { it.stage == saved.stage } + saved))
}

internal fun saveIntervention(onUpdate: (TraumaDetailedLesion) -> Unit, lesion: TraumaDetailedLesion, intervention: TraumaIntervention) {
    // Same replace-or-append as the stages, but matched on id, so a new intervention is appended.
    onUpdate(lesion.copy(interventions = lesion.interventions.filterNot { it.id == intervention.id } + intervention))
}

internal fun savePainAssessment(lesion: TraumaDetailedLesion, onUpdate: (TraumaDetailedLesion) -> Unit, pain: TraumaPainAssessment) {
    val saved = pain.copy(assessedAt = currentDateTime())
    // Matching on id or stage keeps one record per stage, even when the edited record's id differs
    // from the stored one.
    onUpdate(lesion.copy(painAssessments = lesion.painAssessments.filterNot { it.id == pain.id || it.stage == pain.stage } + saved))
}

/**
 * Blank parts are skipped: ("A", "", "B") gives "A, B", and all blank gives "".
 */
private fun joinFilled(vararg parts: String) = parts.filter { it.isNotBlank() }.joinToString(", ")

/**
 * One line per lesion, numbered from 1. Rows with a blank value are left out, and the " : " part
 * only appears when some rows remain.
 */
fun formatStructuredTraumaForPdf(assessment: TraumaAssessment): List<String> =
    assessment.lesions.mapIndexed { index, lesion ->
        val values = listOf(
            "Lésion" to joinFilled(*lesion.lesionTypes.toTypedArray(), lesion.customLesion),
            "Sévérité" to lesion.severity,
            "Mécanisme" to joinFilled(*lesion.mechanisms.toTypedArray(), lesion.customMechanism),
            "Douleur" to lesion.painAssessments.joinToString(" / ") { p ->
                joinFilled(p.stage, p.score?.let { "EVA $it/10" }.orEmpty(), p.painType, p.radiation, p.evolution)
            },
            "Neurovasculaire" to lesion.neurovascularAssessments.joinToString(" / ") { n ->
                joinFilled(n.stage, n.distalClassification, "paresthésie ${n.paresthesiaDetailed}".takeIf { n.paresthesiaDetailed.isNotBlank() }.orEmpty(),
                    "parésie ${n.motorLossDetailed}".takeIf { n.motorLossDetailed.isNotBlank() }.orEmpty(),
                    "paralysie ${n.paralysisDetailed}".takeIf { n.paralysisDetailed.isNotBlank() }.orEmpty(), n.notes)
            },
            "Gestes" to lesion.interventions.joinToString(" / ") { i ->
                joinFilled(i.types.joinToString(", "), i.performedAt, i.performedBy, i.result, i.tolerance, i.notes)
            },
            "Circonstances" to lesion.circumstances,
            "Description" to lesion.description,
            "Observations" to lesion.crewObservations,
            "Photos" to lesion.photos.size.takeIf { it > 0 }?.toString().orEmpty()
        ).filter { it.second.isNotBlank() }
        "Lésion ${index + 1} — " + joinFilled(lesion.parentRegion, traumaAnatomicalLabel(lesion), lesion.viewOrientation) +
            (if (values.isEmpty()) "" else values.joinToString(" ; ", " : ", transform = Trauma3dScreenFormatStructuredTraumaForPdfValuesClosure1x1x4x2))
    }

private fun traumaAnatomicalLabel(lesion: TraumaDetailedLesion) =
    listOf(lesion.anatomicalLabel, lesion.side.lowercase()).filter { it.isNotBlank() }.joinToString(" ")

fun formatLegacyTraumaLesions(lesions: List<TraumaLesion>): List<String> = lesions.map {
    "${it.zone} : " + joinFilled(it.type, it.severite, it.description, *it.soins.toTypedArray(), it.autreSoin)
}
