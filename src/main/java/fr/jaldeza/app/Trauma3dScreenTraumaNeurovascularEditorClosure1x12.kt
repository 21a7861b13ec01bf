/*
 * Puts the edited notes text on a copy of the current neurovascular assessment.
 * saveNeurovascularAssessment then receives that copy, the lesion, onUpdate and the stage state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class Trauma3dScreenTraumaNeurovascularEditorClosure1x12(
    private val current: TraumaNeurovascularAssessment,
    private val lesion: TraumaDetailedLesion,
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
    private val stage: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        saveNeurovascularAssessment(lesion, onUpdate, stage, current.copy(notes = value))
    }
}
