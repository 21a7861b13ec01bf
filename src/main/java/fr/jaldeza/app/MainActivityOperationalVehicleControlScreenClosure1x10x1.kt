/*
 * Text-change handler that writes each new observations text into the shared state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x10x1(
    private val observations: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        observations.value = it
    }
}
