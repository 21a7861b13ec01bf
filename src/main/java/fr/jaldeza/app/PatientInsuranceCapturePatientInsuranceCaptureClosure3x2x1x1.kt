/*
 * Closes the photo preview by setting the shared preview state to null.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class PatientInsuranceCapturePatientInsuranceCaptureClosure3x2x1x1(val preview: MutableState<PhotoItem?>) : () -> Unit {

    override fun invoke() {
        preview.value = null
    }
}
