/*
 * A checkbox callback that writes the siren item's new checked value straight into its shared
 * state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x5x1(
    private val siren: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        siren.value = checked
    }
}
