/*
 * Callable that copies the captured initial assessment with a new score and passes it to
 * savePainAssessment.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaPainEditorClosure1x1x1(
    private val initial: TraumaPainAssessment,
    private val lesion: TraumaDetailedLesion,
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
) : (Int?) -> Unit {
    override fun invoke(score: Int?) {
        // Each call copies the same captured initial value, so successive calls do not build on
        // one another.
        savePainAssessment(lesion, onUpdate, initial.copy(score = score))
    }
}
