/*
 * Same nullable-score callable, but the copy is based on the captured after assessment rather than
 * the initial one.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaPainEditorClosure1x1x2(
    private val after: TraumaPainAssessment,
    private val lesion: TraumaDetailedLesion,
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
) : (Int?) -> Unit {
    override fun invoke(score: Int?) {
        // Only score changes in the copy; a null score is passed into the copy unchanged.
        savePainAssessment(lesion, onUpdate, after.copy(score = score))
    }
}
