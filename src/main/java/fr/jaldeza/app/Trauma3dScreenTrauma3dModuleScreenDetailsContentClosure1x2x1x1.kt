/*
 * Turns each edited text into the selected lesion's crew observations and passes the updated copy
 * to updateLesion.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x2x1x1(
    private val selectedLesion: TraumaDetailedLesion,
    private val assessment: TraumaAssessment,
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData,
) : (String) -> Unit {
    /**
     * Each call starts from the same captured lesion.
     */
    override fun invoke(value: String) = updateLesion(assessment, onChange, bilan, selectedLesion.copy(crewObservations = value))
}
