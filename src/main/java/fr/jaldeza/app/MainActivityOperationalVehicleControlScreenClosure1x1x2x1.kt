/*
 * Text-change handler that stores each edited registration in the shared state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x1x2x1(
    private val registration: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        registration.value = it
    }
}
