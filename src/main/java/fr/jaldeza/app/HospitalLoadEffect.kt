/*
 * Loads the hospital destinations, wrapping any thrown exception in a Result instead of letting it
 * propagate. It then passes that result, with the directory, selection and error states, to
 * HospitalLoadResult through updateUi.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class HospitalLoadEffect(
    private val scope: CoroutineScope,
    private val context: Context,
    private val hospitalDirectory: MutableState<List<HospitalDestination>>,
    private val selectedHospitalId: MutableState<String>,
    private val hospitalLoadError: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        val result = runCatching { loadHospitalDestinations(context) }
        context.updateUi(HospitalLoadResult(result, hospitalDirectory, selectedHospitalId, hospitalLoadError))
    }
}
