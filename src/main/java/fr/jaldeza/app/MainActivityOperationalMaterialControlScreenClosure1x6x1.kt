/*
 * Stores each string passed to invoke into the dsaTest state, overwriting its previous value.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x6x1(
    private val dsaTest: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        dsaTest.value = value
    }
}
