/*
 * Lets the user pick a hospital destination from a fixed directory. Choosing a hospital writes its
 * name as the destination text. Once that text contains a directory hospital's name, a second
 * button opens a menu of that hospital's services. Matching goes through addressKey on both
 * strings, so text edited by hand can still match.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Whether a destination text names the given hospital (case, accents and punctuation aside).
fun destinationContainsLabel(destination: String, label: String): Boolean =
    addressKey(label).isNotBlank() && addressKey(destination).contains(addressKey(label))

/**
 * This works as a plain () -> Unit click handler. It stores the destination's id as the selection
 * and closes the picker, exactly like HospitalRadioAction below.
 */
class HospitalSelectAction(private val destination: HospitalDestination, private val selectedHospitalId: MutableState<String>, private val showHospitalPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { selectedHospitalId.value = destination.id; showHospitalPicker.value = false }
}

class HospitalRadioAction(private val destination: HospitalDestination, private val selectedHospitalId: MutableState<String>, private val showHospitalPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { selectedHospitalId.value = destination.id; showHospitalPicker.value = false }
}

/** Hospital chosen from the directory, then its service; the destination text keeps both. */
@Composable
fun HospitalDestinationDropdown(label: String, value: String, onChange: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
        Text(label, color = uiText, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        // A blank value shows the placeholder prompt in place of the text.
        OutlinedButton({ expanded.value = true }, Modifier.fillMaxWidth()) { Text(value.ifBlank { "Choisir l'hôpital de destination" }) }
        DropdownMenu(expanded.value, { expanded.value = false }) {
            // Picking a hospital replaces the whole destination text with its name, so any service
            // chosen before is dropped.
            hospitalServiceDirectories.forEach { directory ->
                DropdownMenuItem({ Text(directory.hospital) }, { onChange(directory.hospital); expanded.value = false })
            }
        }
        // The first directory whose name the text contains wins. If one hospital name contains
        // another, the list order decides which service list appears.
        hospitalServiceDirectories.firstOrNull { destinationContainsLabel(value, it.hospital) }?.let { HospitalServicePicker(value, it, onChange) }
    }
}

@Composable
fun HospitalServicePicker(value: String, directory: HospitalServiceDirectory, onChange: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    // The label falls back to "Choisir le service" when selectedHospitalService finds no service
    // in the value.
    OutlinedButton({ expanded.value = true }, Modifier.fillMaxWidth().padding(top = 4.dp)) { Text(selectedHospitalService(value, directory)?.let { "Service : $it" } ?: "Choisir le service") }
    DropdownMenu(expanded.value, { expanded.value = false }) {
        // Services are listed in directory order. Each item gets a click object holding the
        // current value, the directory, the service and the menu state.
        directory.services.forEach { service ->
            DropdownMenuItem({ Text(service) }, HospitalServicePickerHospitalServicePickerClosure2x1x1x4x1x2(onChange, value, directory, service, expanded))
        }
    }
}
