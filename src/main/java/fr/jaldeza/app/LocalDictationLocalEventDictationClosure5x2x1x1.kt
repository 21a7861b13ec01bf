/*
 * Hands the stored text to whichever callback the State holds at the moment of invocation, then
 * clears the shared proposal to null.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class LocalDictationLocalEventDictationClosure5x2x1x1(
    private val text: String,
    private val callback: State<(String) -> Unit>,
    private val proposal: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        callback.value(text)
        proposal.value = null
    }
}
