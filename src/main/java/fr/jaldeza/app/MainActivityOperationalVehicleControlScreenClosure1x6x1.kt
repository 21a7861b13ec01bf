/*
 * A checkbox callback that writes the tires item's new checked value straight into its shared
 * state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x6x1(
    private val tires: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        tires.value = checked
    }
}
