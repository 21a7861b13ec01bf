/*
 * Opens the preview on this document and clears any status message left by earlier actions.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityRouteSheetScreenClosure3x16x1x1x14x1x1(
    private val item: PhotoItem,
    private val routeDocumentPreview: MutableState<PhotoItem?>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        routeDocumentPreview.value = item
        status.value = ""
    }
}
