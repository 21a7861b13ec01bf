/*
 * Writes the received string into the ecgTest state, so composables reading it recompose.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x8x1(
    private val ecgTest: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        ecgTest.value = value
    }
}
