/*
 * Overwrites the oxygenFlow15Verified state with the received flag, without comparing it to the
 * current value.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x5x1(
    private val oxygenFlow15Verified: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        oxygenFlow15Verified.value = checked
    }
}
