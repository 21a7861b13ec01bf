/*
 * A checkbox callback that writes the cleanliness item's new checked value straight into its
 * shared state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalVehicleControlScreenClosure1x8x1(
    private val cleanliness: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        cleanliness.value = checked
    }
}
