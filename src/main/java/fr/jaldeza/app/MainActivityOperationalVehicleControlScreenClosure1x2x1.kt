/*
 * A checkbox callback that writes the documents item's new checked value straight into its shared
 * state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x2x1(
    private val documents: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        documents.value = checked
    }
}
