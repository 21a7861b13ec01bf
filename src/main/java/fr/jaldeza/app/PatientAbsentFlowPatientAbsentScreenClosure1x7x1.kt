/*
 * No-argument callback that, when run, asks patientAbsentEdit to set personnePresente to the value
 * fixed at construction.
 */
package fr.jaldeza.app

internal class PatientAbsentFlowPatientAbsentScreenClosure1x7x1(
    private val value: String,
    private val bilan: BilanData,
    private val onChange: (BilanData) -> Unit,
) : () -> Unit {
    override fun invoke() {
        patientAbsentEdit(bilan, onChange, change = { it.copy(personnePresente = value) })
    }
}
