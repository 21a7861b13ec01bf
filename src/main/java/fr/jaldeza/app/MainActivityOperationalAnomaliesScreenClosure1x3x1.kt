/*
 * Writes each string it receives into the shared newDescription state, replacing what was there.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalAnomaliesScreenClosure1x3x1(
    private val newDescription: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        newDescription.value = it
    }
}
