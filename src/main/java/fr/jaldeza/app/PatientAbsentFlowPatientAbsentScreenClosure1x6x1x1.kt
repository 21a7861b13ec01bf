/*
 * Returns a copy of absent-patient data with contactTelephonique set to the captured value.
 */
package fr.jaldeza.app

internal class PatientAbsentFlowPatientAbsentScreenClosure1x6x1x1(private val value: String) : (PatientAbsentData) -> PatientAbsentData {
    override fun invoke(it: PatientAbsentData): PatientAbsentData = it.copy(contactTelephonique = value)
}
