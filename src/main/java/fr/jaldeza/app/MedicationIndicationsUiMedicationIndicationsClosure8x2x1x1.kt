/*
 * Callback that clears the shown indication details by setting details to null.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MedicationIndicationsUiMedicationIndicationsClosure8x2x1x1(
    private val details: MutableState<MedicationIndicationInfo?>,
) : () -> Unit {
    override fun invoke() {
        details.value = null
    }
}
