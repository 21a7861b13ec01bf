/*
 * Callback that hands each lesion it receives, together with the held assessment, bilan and
 * onChange, to updateLesion.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x3(
    private val assessment: TraumaAssessment,
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData,
) : (TraumaDetailedLesion) -> Unit {

    override fun invoke(lesion: TraumaDetailedLesion) {
        updateLesion(assessment, onChange, bilan, lesion)
    }
}
