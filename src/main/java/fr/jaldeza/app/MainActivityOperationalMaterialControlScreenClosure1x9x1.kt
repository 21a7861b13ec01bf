/*
 * Passes each received string unchanged into the tabletTest state, which Compose observes for
 * recomposition.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x9x1(
    private val tabletTest: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        tabletTest.value = value
    }
}
