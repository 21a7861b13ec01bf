/*
 * Handles the result of an insurance read started for one mission. It clears the busy flag, then
 * checks the currently displayed record. If that record is still the same mission and still open,
 * it hands the read administration to review and sets a status message. Otherwise it only sets a
 * status saying nothing was reported.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class PatientInsuranceCapturePatientInsuranceCaptureCameraClosure1x7(
    val mission: String,
    val busy: MutableState<Boolean>,
    val latest: State<BilanData>,
    val review: MutableState<Pair<String, BulletinAdministration>?>,
    val status: MutableState<String?>
) : (InsuranceReadOutcome) -> Unit {

    override fun invoke(outcome: InsuranceReadOutcome) {
        // Cleared before the check so the busy indicator ends on both paths.
        busy.value = false
        val administration = outcome.administration
        // Only report the read if the same, still open record is displayed
        if (latest.value.missionTrackingId != mission || latest.value.bilanCloture) {
            status.value = "Le dossier a changé : aucune information reportée."
            return
        }
        review.value = mission to administration
        status.value = insuranceReadStatus(outcome)
    }
}
