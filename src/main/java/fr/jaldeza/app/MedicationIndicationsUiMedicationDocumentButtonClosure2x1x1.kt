/*
 * Callback that opens the given URL through the Compose UriHandler.
 */
package fr.jaldeza.app

import androidx.compose.ui.platform.UriHandler

internal class MedicationIndicationsUiMedicationDocumentButtonClosure2x1x1(
    private val uriHandler: UriHandler,
) : (String) -> Unit {
    override fun invoke(url: String) = uriHandler.openUri(url)
}
