/*
 * Text callback where each string it receives is passed to patientAbsentEdit as the new
 * personnePresenteDetails.
 */
package fr.jaldeza.app

internal class PatientAbsentFlowPatientAbsentScreenClosure1x8(
    private val bilan: BilanData,
    private val onChange: (BilanData) -> Unit,
) : (String) -> Unit {
    override fun invoke(value: String) {
        patientAbsentEdit(bilan, onChange, change = { it.copy(personnePresenteDetails = value) })
    }
}
