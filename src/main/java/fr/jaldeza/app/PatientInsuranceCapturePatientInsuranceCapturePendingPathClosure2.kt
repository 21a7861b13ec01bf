/*
 * Each call returns a separate Compose mutable state whose initial value is an empty string.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PatientInsuranceCapturePatientInsuranceCapturePendingPathClosure2 : () -> MutableState<String> {

    override fun invoke(): MutableState<String> = mutableStateOf("")
}
