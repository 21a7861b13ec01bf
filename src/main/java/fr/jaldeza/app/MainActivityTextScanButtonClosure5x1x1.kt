/*
 * Dismisses the scan review without inserting anything, and empties the draft so the next review
 * starts blank.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityTextScanButtonClosure5x1x1(
    private val detectedText: MutableState<String>,
    private val showReview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        detectedText.value = ""
        showReview.value = false
    }
}
