/*
 * Writes each string it receives into the shared newCategory state, replacing the previous value.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalAnomaliesScreenClosure1x2x1(
    private val newCategory: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        newCategory.value = it
    }
}
