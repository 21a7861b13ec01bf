/*
 * Single-argument action that stores the given string as the shared proposal, replacing any
 * earlier value.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class LocalDictationLocalEventDictationClosure5x4x1x1x1(
    private val proposal: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        proposal.value = it
    }
}
