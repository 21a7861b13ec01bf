/*
 * Chooses which clinical screen to compose for the selected theme and passes it the shared bilan,
 * its change callback and the return-to-themes action.
 */
package fr.jaldeza.app

import androidx.compose.runtime.Composable

internal class ClinicalHubScreenClinicalHubScreenClosure4x2(
    private val selected: ClinicalTheme,
    private val bilan: BilanData,
    private val onChange: (BilanData) -> Unit,
    private val returnToThemes: () -> Unit,
    private val navigate: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        // Only these three ids share one screen, and only that screen also gets navigate.
        if (setOf("allergy", "infection", "metabolic").contains(selected.id)) AdditionalClinicalThemeScreen(bilan, selected.id, onChange, returnToThemes, navigate)
        else if (selected.id == "legEdema") LegEdemaScreen(bilan, onChange, returnToThemes)
        else if (selected.id == "hydration") HydrationScreen(bilan, onChange, returnToThemes)
        else if (selected.id == "gyneco") GynecologieScreen(bilan, onChange, returnToThemes, returnToThemes)
        else if (selected.rescue) PersonRescueScreen(bilan, onChange, returnToThemes, returnToThemes, selected.id)
        else ExamenScreen(bilan, onChange, returnToThemes, returnToThemes, selected.id)
    }
}
