/*
 * Header back action: returns to the theme list while a theme is selected, otherwise calls onBack.
 */
package fr.jaldeza.app

internal class ClinicalHubScreenClinicalHubScreenPageHeaderClosure1x1x1(
    private val selected: ClinicalTheme?,
    private val returnToThemes: () -> Unit,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (selected != null) returnToThemes()
        else onBack()
    }
}
