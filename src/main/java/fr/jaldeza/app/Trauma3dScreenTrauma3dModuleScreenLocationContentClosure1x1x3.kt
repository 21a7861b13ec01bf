/*
 * Handles a body-model selection: it stores the selection's parent region and side in screen
 * state, finds the matching anatomy region, and passes that region, the side and the view
 * orientation to createLesion.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x3(
    private val categoryState: MutableState<String>,
    private val selectedRegionIdState: MutableState<String>,
    private val sideState: MutableState<String>,
    private val bilan: BilanData,
    private val selectedLesionIdState: MutableState<String?>,
    private val assessment: TraumaAssessment,
    private val onChange: (BilanData) -> Unit,
) : (TraumaBodySelection) -> Unit {

    override fun invoke(selection: TraumaBodySelection) {
        categoryState.value = selection.parentRegion
        // A region matches only when both parent and label agree; with no match, the region id
        // becomes empty and createLesion receives null.
        val region = traumaAnatomyRegions.firstOrNull { it.parent == selection.parentRegion && it.label == selection.anatomicalLabel }
        selectedRegionIdState.value = region?.id.orEmpty()
        sideState.value = selection.side
        createLesion(bilan, selectedLesionIdState, assessment, onChange, region, selection.side, selection.viewOrientation)
    }
}
