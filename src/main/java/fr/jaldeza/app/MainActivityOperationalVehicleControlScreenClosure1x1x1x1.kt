/*
 * Text-change handler that stores each edited vehicle label in the shared state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x1x1x1(
    private val vehicleLabel: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        vehicleLabel.value = it
    }
}
