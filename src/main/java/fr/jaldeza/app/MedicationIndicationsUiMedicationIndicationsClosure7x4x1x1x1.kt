/*
 * Callback that records a medicine's cis as the pick for one substance choice, then clears the
 * pending choice.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MedicationIndicationsUiMedicationIndicationsClosure7x4x1x1x1(
    private val choice: MedicationSubstanceChoice,
    private val medicine: CatalogMedication,
    private val substanceSelections: MutableState<Map<String, String>>,
    private val choosingSubstance: MutableState<MedicationSubstanceChoice?>,
) : () -> Unit {
    override fun invoke() {
        // Adding the pair overwrites any earlier pick under the same key and assigns a new map.
        substanceSelections.value = substanceSelections.value + (choice.key to medicine.cis)
        choosingSubstance.value = null
    }
}
