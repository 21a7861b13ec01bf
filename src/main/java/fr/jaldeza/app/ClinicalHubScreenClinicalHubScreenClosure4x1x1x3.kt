/*
 * Keys each theme card by its id in the lazy grid.
 */
package fr.jaldeza.app

internal object ClinicalHubScreenClinicalHubScreenClosure4x1x1x3 : (ClinicalTheme) -> Any {
    override fun invoke(theme: ClinicalTheme): Any = theme.id
}
