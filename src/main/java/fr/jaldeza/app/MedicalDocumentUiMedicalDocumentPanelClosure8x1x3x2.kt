/*
 * Opens the system content picker, filtered to image MIME types.
 */
package fr.jaldeza.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

internal class MedicalDocumentUiMedicalDocumentPanelClosure8x1x3x2(
    private val gallery: ManagedActivityResultLauncher<String, List<Uri>>,
) : () -> Unit {
    /**
     * The launcher's result type is List<Uri>, so the picker returns a list of chosen images.
     */
    override fun invoke() { gallery.launch("image/*") }
}
