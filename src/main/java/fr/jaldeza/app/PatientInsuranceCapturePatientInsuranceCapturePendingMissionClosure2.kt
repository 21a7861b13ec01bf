/*
 * Each call builds a new Compose mutable state that starts as an empty string.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PatientInsuranceCapturePatientInsuranceCapturePendingMissionClosure2 : () -> MutableState<String> {

    override fun invoke(): MutableState<String> = mutableStateOf("")
}
