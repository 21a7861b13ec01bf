/*
 * Callback that hides the route recovery prompt by setting its flag to false.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityRouteSheetScreenClosure6x1x1(
    private val showRouteRecovery: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRouteRecovery.value = false
    }
}
