/*
 * A checkbox callback that writes the bodywork item's new checked value straight into its shared
 * state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x9x1(
    private val bodywork: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        bodywork.value = checked
    }
}
