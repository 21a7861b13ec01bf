/*
 * Renders the crew-observations text field in a column of the lesion details panel, showing
 * selectedLesion.crewObservations as its value; edits go to a separate handler object built from
 * the same lesion, assessment, bilan and onChange held here.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x2x1(
    private val selectedLesion: TraumaDetailedLesion,
    private val assessment: TraumaAssessment,
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        TraumaTextField(
            "Observations de l'équipage",
            selectedLesion.crewObservations,
            3,
            Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x2x1x1(selectedLesion, assessment, onChange, bilan)
        )
    }
}
