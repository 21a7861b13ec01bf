/*
 * Fills a lazy list with one HospitalItemContent row per hospital, passing each row its index and
 * the shared selection and picker-visibility states.
 */
package fr.jaldeza.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class HospitalListContent(
    private val hospitals: List<HospitalDestination>,
    private val selectedHospitalId: MutableState<String>,
    private val showHospitalPicker: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(hospitals.size) { index ->
            HospitalItemContent(hospitals, selectedHospitalId, showHospitalPicker)(this, index)
        }
    }
}
