/*
 * Draws one entry of the hospital picker as a full-width clickable row with a radio button, the
 * hospital's name in bold and its address in smaller text. The row and its radio button each get a
 * separate handler. Both handlers are built from the same destination, selection state and
 * picker-visibility state.
 */
package fr.jaldeza.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class HospitalItemContent(
    private val hospitals: List<HospitalDestination>,
    private val selectedHospitalId: MutableState<String>,
    private val showHospitalPicker: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within hospitals; HospitalListContent only passes indices below
        // hospitals.size.
        val destination = hospitals[index]
        // Keyed on the state holder and the destination, so recomposition reuses the handler and
        // builds a new one only when either key changes.
        val onClick = remember(selectedHospitalId, destination) {
            HospitalSelectAction(destination, selectedHospitalId, showHospitalPicker)
        }
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reading selectedHospitalId.value here makes the row recompose on every selection
            // change, which moves the radio mark to the newly chosen hospital.
            val isSelected = selectedHospitalId.value == destination.id
            val onRadioClick = remember(selectedHospitalId, destination) {
                HospitalRadioAction(destination, selectedHospitalId, showHospitalPicker)
            }
            RadioButton(selected = isSelected, onClick = onRadioClick)
            Column {
                Text(destination.name, fontWeight = FontWeight.Bold)
                Text(destination.address, fontSize = 12.sp)
            }
        }
    }
}
