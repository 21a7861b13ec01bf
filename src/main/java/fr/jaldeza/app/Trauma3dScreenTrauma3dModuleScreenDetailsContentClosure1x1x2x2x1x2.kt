/*
 * Implements a () -> Unit callback whose captured fields supply every input, so the call itself
 * takes no arguments.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

// Duplicates the lesion, selects the copy and saves it into the assessment.
internal class Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x1x2x2x1x2(
    val lesion: fr.jaldeza.app.TraumaDetailedLesion,
    val bilan: fr.jaldeza.app.BilanData,
    val selectedLesionId: MutableState<String?>,
    val assessment: fr.jaldeza.app.TraumaAssessment,
    val onChange: (fr.jaldeza.app.BilanData) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The copy gets the bilan's equipage and the time read when the callback runs, not when it
        // was built.
        val newLesion = duplicateTraumaLesion(
            lesion,
            bilan.equipage,
            currentDateTime()
        )

        // The selection is pointed at the copy's id before updateLesion runs.
        selectedLesionId.value = newLesion.id

        updateLesion(
            assessment = assessment,
            onChange = onChange,
            bilan = bilan,
            lesion = newLesion
        )
    }
}
