/*
 * No-argument callback that keeps a value, the bilan and onChange, and hands all three to
 * patientAbsentEdit each time it runs.
 */
package fr.jaldeza.app

internal class PatientAbsentFlowPatientAbsentScreenClosure1x6x1(
    private val value: String,
    private val bilan: BilanData,
    private val onChange: (BilanData) -> Unit,
) : () -> Unit {
    override fun invoke() {
        patientAbsentEdit(bilan, onChange, change = PatientAbsentFlowPatientAbsentScreenClosure1x6x1x1(value))
    }
}
