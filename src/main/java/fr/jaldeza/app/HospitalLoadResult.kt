/*
 * Applies a hospital-load Result to Compose state: success replaces the directory, and the error
 * text is rewritten on every call.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

class HospitalLoadResult(
    private val result: Result<List<HospitalDestination>>,
    private val hospitalDirectory: MutableState<List<HospitalDestination>>,
    private val selectedHospitalId: MutableState<String>,
    private val hospitalLoadError: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        result.getOrNull()?.let { destinations ->
            hospitalDirectory.value = destinations
            // Clear the selection when the selected hospital is no longer listed.
            if (destinations.none { it.id == selectedHospitalId.value }) {
                selectedHospitalId.value = ""
            }
        }
        // Success gives an empty error; a failure keeps the old directory and uses the exception
        // message, or empty if none.
        hospitalLoadError.value = result.exceptionOrNull()?.message ?: ""
    }
}
