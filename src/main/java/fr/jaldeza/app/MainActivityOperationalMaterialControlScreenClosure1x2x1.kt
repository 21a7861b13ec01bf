/*
 * Stores each string passed to invoke into the profile state, replacing whatever it held before.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x2x1(
    private val profile: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        profile.value = value
    }
}
