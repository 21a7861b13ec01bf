/*
 * Callable that writes a new evolution string into a copy of the captured after assessment and
 * passes it to savePainAssessment.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaPainEditorClosure1x4(
    private val after: TraumaPainAssessment,
    private val lesion: TraumaDetailedLesion,
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
) : (String) -> Unit {
    override fun invoke(value: String) {
        savePainAssessment(lesion, onUpdate, after.copy(evolution = value))
    }
}
