package fr.jaldeza.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** "traumatisme" screen; the navigation calls it in compiled form. */
fun TraumatismeScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        // Next and back are separate callbacks here, unlike the series and scores screens, which
        // pass onBack for both.
        FormScreen("TRAUMATISME", "Localisation, lésions, douleur, neurovasculaire et gestes", onBack, onNext, "SUIVANT : MATÉRIEL") {
            Trauma3dModuleScreen(bilan, onChange)
        }
    }

@Composable
fun Trauma3dModuleScreen(bilan: BilanData, onChange: (BilanData) -> Unit) {
    // This is rebuilt from the report on every recomposition, so an edit only sticks once it goes
    // back through onChange.
    val assessment = traumaAssessmentOf(bilan)
    val selectedLesionId = remember(calculation = Trauma3dScreenTrauma3dModuleScreenSelectedLesionIdClosure2)
    val selectedRegionId = remember(calculation = Trauma3dScreenTrauma3dModuleScreenSelectedRegionIdClosure2)
    val side = remember(calculation = Trauma3dScreenTrauma3dModuleScreenSideClosure2)
    // The category starts on "Tête", and the region list follows it.
    val category = remember { mutableStateOf("Tête") }
    val deleteId = remember { mutableStateOf("") }
    val regions = traumaRegions(category.value)
    // This is null when the stored region id is not in the current category, for example after
    // switching category. createLesion then does nothing.
    val selectedRegion = regions.firstOrNull { it.id == selectedRegionId.value }
    // The closure classes are called as themselves: the JVM bridge of their composable function type is not generated.
    Card(Modifier.fillMaxWidth()) {
        // Lesions created from this card get an empty view orientation, and createLesion selects
        // the new lesion before saving it.
        Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1(
            side, selectedRegion, category, selectedRegionId, regions,
            { createLesion(bilan, selectedLesionId, assessment, onChange, selectedRegion, side.value, "") },
            bilan, selectedLesionId, assessment, onChange
        )(this)
    }
    Text("LÉSIONS (${assessment.lesions.size})", color = TraumaMuted, fontWeight = FontWeight.Bold)
    assessment.lesions.forEachIndexed { index, lesion ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(8.dp)) {
                TextButton(onClick = { selectedLesionId.value = lesion.id }) {
                    // Blank parts are dropped, so parts A, "", B read "A — B" with no empty
                    // dashes. The number is index + 1, like "Lésion n" in the PDF.
                    Text((if (lesion.id == selectedLesionId.value) "▶ " else "") + "${index + 1}. " +
                        listOf(lesion.parentRegion, lesion.anatomicalLabel, lesion.side.lowercase(), lesion.lesionTypes.joinToString(", "))
                            .filter { it.isNotBlank() }.joinToString(" — "))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x1x2x2x1x2(lesion, bilan, selectedLesionId, assessment, onChange)) { Text("DUPLIQUER") }
                    OutlinedButton(onClick = Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x1x2x2x1x3(lesion, deleteId)) { Text("SUPPRIMER") }
                }
            }
        }
    }
    // The editor only shows while the selected id matches a lesion, so it disappears once the
    // selected lesion is deleted.
    assessment.lesions.firstOrNull { it.id == selectedLesionId.value }?.let { lesion ->
        TraumaLesionEditor(lesion, Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x3(assessment, onChange, bilan))
        Card(Modifier.fillMaxWidth()) { Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x2x1(lesion, assessment, onChange, bilan)(this) }
    }
    // Any non-blank id opens the confirmation. Confirming, cancelling and dismissing all reset it
    // to blank, which closes the dialog.
    if (deleteId.value.isNotBlank()) AlertDialog(
        onDismissRequest = { deleteId.value = "" },
        title = { Text("Supprimer cette lésion ?") },
        confirmButton = {
            TextButton(onClick = {
                onChange(bilan.copy(traumaAssessment = removeTraumaLesion(assessment, deleteId.value, true, assessment.revision, currentDateTime())))
                deleteId.value = ""
            }) { Text("SUPPRIMER") }
        },
        dismissButton = { TextButton(onClick = { deleteId.value = "" }) { Text("ANNULER") } }
    )
}

// MultiChoiceGroup keeps its choices as one text; the trauma editors keep them as a set.
@Composable
private fun TraumaChoices(title: String, options: List<String>, selected: Collection<String>, onChange: (Set<String>) -> Unit) =
    MultiChoiceGroup(title, options, selected.joinToString(", ")) { onChange(it.split(", ").filter(String::isNotBlank).toSet()) }

@Composable
fun TraumaLesionEditor(lesion: TraumaDetailedLesion, onUpdate: (TraumaDetailedLesion) -> Unit) {
    val section = remember(calculation = Trauma3dScreenTraumaLesionEditorEditorSectionClosure2)
    ScrollChoices(listOf("Lésion", "Douleur", "Neurovasculaire", "Gestes"), section.value) { section.value = it }
    // Any section value other than the three named ones, "Lésion" included, shows the lesion
    // fields.
    when (section.value) {
        "Douleur" -> TraumaPainEditor(lesion, onUpdate)
        "Neurovasculaire" -> TraumaNeurovascularEditor(lesion, onUpdate)
        "Gestes" -> TraumaInterventionEditor(lesion, onUpdate)
        else -> {
            TraumaChoices("TYPE DE LÉSION", TRAUMA_LESION_TYPES, lesion.lesionTypes, Trauma3dScreenTraumaLesionEditorClosure2x1(onUpdate, lesion))
            // The free-text field only appears while "Autre" is selected. Hiding it does not clear
            // customLesion.
            if ("Autre" in lesion.lesionTypes) TraumaTextField("Autre lésion", lesion.customLesion, 1, Trauma3dScreenTraumaLesionEditorClosure2x2(onUpdate, lesion))
            TraumaChoices("MÉCANISME", TRAUMA_MECHANISMS, lesion.mechanisms, Trauma3dScreenTraumaLesionEditorClosure2x3(onUpdate, lesion))
            if ("Autre" in lesion.mechanisms) TraumaTextField("Autre mécanisme", lesion.customMechanism, 1, Trauma3dScreenTraumaLesionEditorClosure2x4(onUpdate, lesion))
            TraumaTextField("Circonstances", lesion.circumstances, 2, Trauma3dScreenTraumaLesionEditorClosure2x5(onUpdate, lesion))
            Text("CÔTÉ", color = TraumaMuted, fontWeight = FontWeight.Bold)
            ScrollChoices(TRAUMA_SIDES, lesion.side, Trauma3dScreenTraumaLesionEditorClosure2x6(onUpdate, lesion))
            Text("SÉVÉRITÉ", color = TraumaMuted, fontWeight = FontWeight.Bold)
            ScrollChoices(listOf("Légère", "Modérée", "Grave"), lesion.severity, Trauma3dScreenTraumaLesionEditorClosure2x7(onUpdate, lesion))
            TraumaTextField("Description", lesion.description, 3, Trauma3dScreenTraumaLesionEditorClosure2x8(onUpdate, lesion))
        }
    }
}

/**
 * The labels run from "0" to "10". A chosen label is read back with toIntOrNull, so a non-numeric
 * one saves a null score.
 */
private val TRAUMA_PAIN_SCORES = (0..10).map { "$it" }

@Composable
fun TraumaPainEditor(lesion: TraumaDetailedLesion, onUpdate: (TraumaDetailedLesion) -> Unit) {
    // A missing stage is edited from a blank record for that stage. Nothing is stored until a
    // field changes.
    val initial = lesion.painAssessments.firstOrNull { it.stage == "Initiale" } ?: TraumaPainAssessment(stage = "Initiale")
    val after = lesion.painAssessments.firstOrNull { it.stage == "Après immobilisation" } ?: TraumaPainAssessment(stage = "Après immobilisation")
    val saveInitial = Trauma3dScreenTraumaPainEditorClosure1x1x1(initial, lesion, onUpdate)
    ChoiceGroup("EVA INITIALE (0-10)", TRAUMA_PAIN_SCORES, initial.score?.toString()) { saveInitial(it.toIntOrNull()) }
    TraumaTextField("Type de douleur", initial.painType, 1, Trauma3dScreenTraumaPainEditorClosure1x2(initial, lesion, onUpdate))
    TraumaTextField("Irradiation", initial.radiation, 1, Trauma3dScreenTraumaPainEditorClosure1x3(initial, lesion, onUpdate))
    val saveAfter = Trauma3dScreenTraumaPainEditorClosure1x1x2(after, lesion, onUpdate)
    ChoiceGroup("EVA APRÈS IMMOBILISATION (0-10)", TRAUMA_PAIN_SCORES, after.score?.toString()) { saveAfter(it.toIntOrNull()) }
    TraumaTextField("Évolution", after.evolution, 2, Trauma3dScreenTraumaPainEditorClosure1x4(after, lesion, onUpdate))
}

@Composable
fun TraumaNeurovascularEditor(lesion: TraumaDetailedLesion, onUpdate: (TraumaDetailedLesion) -> Unit) {
    val stage = remember(calculation = Trauma3dScreenTraumaNeurovascularEditorStageClosure2)
    // A stage with no saved check shows a blank record for that stage.
    val current = lesion.neurovascularAssessments.firstOrNull { it.stage == stage.value } ?: TraumaNeurovascularAssessment(stage = stage.value)
    // Keyed on stage, so the same callback is reused across recompositions.
    ScrollChoices(listOf("Avant immobilisation", "Après immobilisation"), stage.value, remember(stage) { Trauma3dScreenTraumaNeurovascularEditorClosure1x1x1(stage) })
    val yesNo = listOf("Oui", "Non", "Non évaluable")
    ChoiceGroup("ÉTAT DISTAL (POULS, COLORATION, CHALEUR)", listOf("Normal", "Anormal", "Non évaluable"), current.distalClassification,
        Trauma3dScreenTraumaNeurovascularEditorClosure1x7(current, lesion, onUpdate, stage))
    // A deficit counts as ticked only when its field is "Oui". Blank or "Non" shows it unticked.
    TraumaChoices("DÉFICIT", listOf("Paresthésie", "Parésie", "Paralysie"),
        listOfNotNull("Paresthésie".takeIf { current.paresthesiaDetailed == "Oui" }, "Parésie".takeIf { current.motorLossDetailed == "Oui" },
            "Paralysie".takeIf { current.paralysisDetailed == "Oui" }),
        Trauma3dScreenTraumaNeurovascularEditorClosure1x11(current, lesion, onUpdate, stage))
    ChoiceGroup("MARCHE SANS AIDE", yesNo, current.unaidedWalking, Trauma3dScreenTraumaNeurovascularEditorClosure1x2(current, lesion, onUpdate, stage))
    ChoiceGroup("SYMÉTRIE DROITE / GAUCHE", listOf("Symétrique", "Asymétrique", "Non évaluable"), current.bilateralEquality,
        Trauma3dScreenTraumaNeurovascularEditorClosure1x3(current, lesion, onUpdate, stage))
    ChoiceGroup("DOULEUR À LA MOBILISATION", yesNo, current.painInMovement, Trauma3dScreenTraumaNeurovascularEditorClosure1x4(current, lesion, onUpdate, stage))
    ChoiceGroup("DÉFORMATION", yesNo, current.deformity, Trauma3dScreenTraumaNeurovascularEditorClosure1x5(current, lesion, onUpdate, stage))
    TraumaTextField("Notes", current.notes, 2, Trauma3dScreenTraumaNeurovascularEditorClosure1x12(current, lesion, onUpdate, stage))
}

@Composable
fun TraumaInterventionEditor(lesion: TraumaDetailedLesion, onUpdate: (TraumaDetailedLesion) -> Unit) {
    // Only the last intervention is edited. With none, a blank one is shown, and saving it appends
    // it.
    val intervention = lesion.interventions.lastOrNull() ?: TraumaIntervention()
    TraumaChoices("GESTES RÉALISÉS", TRAUMA_INTERVENTIONS, intervention.types, Trauma3dScreenTraumaInterventionEditorClosure1x1(intervention, onUpdate, lesion))
    TraumaTextField("Heure", intervention.performedAt, 1, Trauma3dScreenTraumaInterventionEditorClosure1x2(intervention, onUpdate, lesion))
    TraumaTextField("Réalisé par", intervention.performedBy, 1, Trauma3dScreenTraumaInterventionEditorClosure1x3(intervention, onUpdate, lesion))
    TraumaTextField("Résultat", intervention.result, 1, Trauma3dScreenTraumaInterventionEditorClosure1x4(intervention, onUpdate, lesion))
    TraumaTextField("Tolérance / complications", intervention.tolerance, 1, Trauma3dScreenTraumaInterventionEditorClosure1x5(intervention, onUpdate, lesion))
    TraumaTextField("Notes", intervention.notes, 2, Trauma3dScreenTraumaInterventionEditorClosure1x6(intervention, onUpdate, lesion))
}
