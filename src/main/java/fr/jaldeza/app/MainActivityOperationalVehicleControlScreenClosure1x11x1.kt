/*
 * Text-change handler that writes each new validator name into the shared state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x11x1(
    private val validator: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        validator.value = it
    }
}
