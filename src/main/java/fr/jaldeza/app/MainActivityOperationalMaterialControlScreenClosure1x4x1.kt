/*
 * Writes each Boolean it receives straight into the oxygenAvailableVerified state, so composables
 * reading that state recompose.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x4x1(
    private val oxygenAvailableVerified: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        oxygenAvailableVerified.value = checked
    }
}
