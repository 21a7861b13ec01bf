/*
 * Shows a photo by writing it into the shared preview state; a null photo clears the preview.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class PatientInsuranceCapturePatientInsuranceCaptureClosure1x1x1x3(
    val photo: PhotoItem?,
    val preview: MutableState<PhotoItem?>
) : () -> Unit {

    override fun invoke() {
        preview.value = photo
    }
}
