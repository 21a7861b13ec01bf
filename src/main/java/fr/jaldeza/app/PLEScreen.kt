/*
 * Builds the PLE form for medical history, treatments, allergies, last medication intake and the
 * event, and writes each edit back through onChange as a copy of the bilan. PLEScreen wraps
 * PLEContent in a composable lambda and invokes it with the caller's composer. The three scanned
 * fields each pair a three-line text field with a scan button that writes through the same
 * callback.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight

/** PLE (route "ple") : passé médical, traitements et allergies, dernière prise, événement ; appelé sous forme compilée par la navigation. */
internal fun PLEScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    composableLambdaInstance(1164135916, false, @Composable { PLEContent(bilan, onChange, onBack, onNext) })(composer, changed)

/**
 * Each scanned field uses its target's label for both the text field and the scan button, so the
 * two stay matched.
 */
@Composable
private fun ColumnScope.ScannedField(target: ScannedTextTarget, value: String, onValue: (String) -> Unit) {
    Field(target.label, value, onValue, lines = 3)
    // The scan button is given the current value and the same onValue callback as the field, so
    // scanned text reaches the bilan by the same path as typed text.
    TextScanButton(target.label, value, onValue)
}

@Composable
internal fun PLEContent(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit) {
    FormScreen("PLE", "Passé médical, traitements, dernière prise, événement", onBack, onNext, "SUITE") {
        MedicalDocumentPanel(bilan, onChange)
        ScannedField(ScannedTextTarget.PAST_MEDICAL, bilan.antecedents) { onChange(bilan.copy(antecedents = it)) }
        Field("Passé médical récent", bilan.plePasseMedical, { onChange(bilan.copy(plePasseMedical = it)) }, lines = 2)
        ScannedField(ScannedTextTarget.TREATMENTS, bilan.traitements) { onChange(bilan.copy(traitements = it)) }
        Field("Traitements pris ce jour / modifiés", bilan.pleTraitements, { onChange(bilan.copy(pleTraitements = it)) }, lines = 2)
        Text("Indications des traitements", color = uiText, fontWeight = FontWeight.Bold)
        // Both treatment fields feed the indications. Blank ones are dropped and the rest are
        // joined with a newline, so "A" and "" give "A", and "A" and "B" give "A\nB".
        MedicationIndications(listOf(bilan.traitements, bilan.pleTraitements).filter { it.isNotBlank() }.joinToString("\n"))
        ScannedField(ScannedTextTarget.ALLERGIES, bilan.allergies) { onChange(bilan.copy(allergies = it)) }
        // This field reuses the MEDICATION target's label, but it has no scan button.
        Field(ScannedTextTarget.MEDICATION.label, bilan.pleDernierePrise, { onChange(bilan.copy(pleDernierePrise = it)) }, lines = 2)
        Field("Heure de la prise", bilan.pleMedicationHeure, { onChange(bilan.copy(pleMedicationHeure = it)) })
        Field(ScannedTextTarget.EVENT.label, bilan.pleEvenement, { onChange(bilan.copy(pleEvenement = it)) }, lines = 4)
        // Dictated text is combined with the current event text by mergeScannedText instead of
        // replacing it.
        LocalEventDictation { onChange(bilan.copy(pleEvenement = mergeScannedText(bilan.pleEvenement, it))) }
    }
}
