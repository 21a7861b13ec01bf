/*
 * A checkbox callback that writes the lights item's new checked value straight into its shared
 * state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x3x1(
    private val lights: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        lights.value = checked
    }
}
