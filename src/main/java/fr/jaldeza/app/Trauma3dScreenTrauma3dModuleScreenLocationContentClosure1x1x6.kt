package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x6(
    private val regions: List<TraumaAnatomicalRegion>,
    private val selectedRegionIdState: MutableState<String>,
    private val sideState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(id: String) {
        selectedRegionIdState.value = id
        val region = regions.first { it.id == id }
        // Fall back to the first allowed side when the current one is not valid for this region
        if (sideState.value !in region.allowedSides) sideState.value = region.allowedSides.first()
    }
}
