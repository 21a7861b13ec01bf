/*
 * Callable that copies the captured initial assessment with a new painType string and passes it to
 * savePainAssessment.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaPainEditorClosure1x2(
    private val initial: TraumaPainAssessment,
    private val lesion: TraumaDetailedLesion,
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
) : (String) -> Unit {
    override fun invoke(value: String) {
        savePainAssessment(lesion, onUpdate, initial.copy(painType = value))
    }
}
