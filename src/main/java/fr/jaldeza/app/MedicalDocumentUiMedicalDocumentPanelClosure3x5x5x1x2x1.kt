/*
 * Function object that turns a zero-based index into its one-based label.
 */
package fr.jaldeza.app

internal object MedicalDocumentUiMedicalDocumentPanelClosure3x5x5x1x2x1 : (Int) -> CharSequence {
    override fun invoke(index: Int): CharSequence = (index + 1).toString()
}
