/*
 * Reports whether a string contains any digit; an empty string gives false.
 */
package fr.jaldeza.app

internal object PatientInsuranceCaptureInsuranceAdministrationFromSourcesLabelledAmcsClosure1x2 : (String) -> Boolean {

    override fun invoke(text: String): Boolean = text.any { it.isDigit() }
}
