/*
 * Turns the set of selected deficits into three "Oui"/"Non" fields on a copy of the current
 * assessment. saveNeurovascularAssessment then receives that copy, the lesion, onUpdate and the
 * stage state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class Trauma3dScreenTraumaNeurovascularEditorClosure1x11(
    private val current: TraumaNeurovascularAssessment,
    private val lesion: TraumaDetailedLesion,
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
    private val stage: MutableState<String>
) : Function1<Set<String>, Unit> {
    override fun invoke(value: Set<String>) {
        // Each flag is tested on its own, so an empty set writes "Non" to all three fields.
        // Example: {"Parésie"} gives paresthesia "Non", motor loss "Oui" and paralysis "Non".
        saveNeurovascularAssessment(
            lesion,
            onUpdate,
            stage,
            current.copy(
                paresthesiaDetailed = if (value.contains("Paresthésie")) "Oui" else "Non",
                motorLossDetailed = if (value.contains("Parésie")) "Oui" else "Non",
                paralysisDetailed = if (value.contains("Paralysie")) "Oui" else "Non"
            )
        )
    }
}
