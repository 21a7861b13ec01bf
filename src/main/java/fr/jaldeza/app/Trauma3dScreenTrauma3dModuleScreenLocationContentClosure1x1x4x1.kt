/*
 * Stores the chosen category and resets the selected region id to empty, so a new category starts
 * with no region selected.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class Trauma3dScreenTrauma3dModuleScreenLocationContentClosure1x1x4x1(
    private val categoryState: MutableState<String>,
    private val selectedRegionIdState: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        categoryState.value = it
        selectedRegionIdState.value = ""
    }
}
