/*
 * Replaces the electrodesExpiration state with the given string as is; no parsing or validation
 * happens here.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x7x1(
    private val electrodesExpiration: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        electrodesExpiration.value = value
    }
}
