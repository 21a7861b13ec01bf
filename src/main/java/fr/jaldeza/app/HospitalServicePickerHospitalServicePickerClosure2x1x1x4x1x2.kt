/*
 * A no-argument callback: invoking it passes onChange the destination computed from value,
 * directory and service, then sets the shared expanded state to false.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class HospitalServicePickerHospitalServicePickerClosure2x1x1x4x1x2(
    private val onChange: (String) -> Unit,
    private val value: String,
    private val directory: HospitalServiceDirectory,
    private val service: String,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onChange(destinationWithHospitalService(
                    current = value,
                    directory = directory,
                    service = service,
                ))
        // Cleared only after onChange returns, so it stays true if onChange throws.
        expanded.value = false
    }
}
