/*
 * Singleton edit that returns the same PatientAbsentData it receives, with nothing changed.
 */
package fr.jaldeza.app

internal object PatientAbsentFlowPatientAbsentScreenEditClosure : (PatientAbsentData) -> PatientAbsentData {
    override fun invoke(it: PatientAbsentData): PatientAbsentData {
        return it
    }
}
