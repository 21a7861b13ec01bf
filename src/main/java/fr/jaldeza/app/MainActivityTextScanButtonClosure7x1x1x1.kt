/*
 * Stores review edits, capped at 12,000 characters like the recognised text.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityTextScanButtonClosure7x1x1x1(
    private val detectedText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        detectedText.value = it.take(12_000)
    }
}
