/*
 * A checkbox callback that writes the warning lights item's new checked value straight into its
 * shared state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x4x1(
    private val warningLights: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        warningLights.value = checked
    }
}
