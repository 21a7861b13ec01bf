/*
 * Moves the shared preview page back by one.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MedicalDocumentUiMedicalDocumentPanelClosure8x1x1x1x1(
    private val previewPage: MutableState<Int>,
) : () -> Unit {
    /**
     * The index is decremented with no check here, so a value of 2 becomes 1.
     */
    override fun invoke() { previewPage.value = previewPage.value - 1 }
}
