/*
 * Gives every theme card a null content type, whatever its fields.
 */
package fr.jaldeza.app

internal object ClinicalHubScreenClinicalHubScreenInvokeInlinedItemsDefaultClosure4x1x1x1 : (ClinicalTheme) -> Any? {
    override fun invoke(theme: ClinicalTheme): Any? = null
}
