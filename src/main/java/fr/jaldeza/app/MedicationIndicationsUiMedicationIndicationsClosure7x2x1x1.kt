/*
 * Callback that clears the pending substance choice by setting choosingSubstance to null.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MedicationIndicationsUiMedicationIndicationsClosure7x2x1x1(
    private val choosingSubstance: MutableState<MedicationSubstanceChoice?>,
) : () -> Unit {
    override fun invoke() {
        choosingSubstance.value = null
    }
}
