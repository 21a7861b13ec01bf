/*
 * Zero-argument action that discards the shared proposal by setting it to null.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class LocalDictationLocalEventDictationClosure5x3x1x1(
    private val proposal: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        proposal.value = null
    }
}
