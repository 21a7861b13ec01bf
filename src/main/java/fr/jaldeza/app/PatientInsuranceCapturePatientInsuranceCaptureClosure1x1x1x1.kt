/*
 * Holds the values an insurance-card capture action needs and, when invoked, passes them all to
 * captureInsuranceCard. The slot comes first in the constructor but last in the call. The lambda
 * stores no state of its own.
 */
package fr.jaldeza.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class PatientInsuranceCapturePatientInsuranceCaptureClosure1x1x1x1(
    val slot: String,
    val busy: MutableState<Boolean>,
    val pendingPath: MutableState<String>,
    val latest: State<BilanData>,
    val context: Context,
    val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    val permission: ManagedActivityResultLauncher<String, Boolean>,
    val pendingMission: MutableState<String>,
    val category: MutableState<String>,
    val status: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        // Arguments are matched by position, so this order must follow captureInsuranceCard's
        // parameters. The state holders are shared objects, so any change it makes to their values
        // is seen by whoever else holds them.
        captureInsuranceCard(
            busy, pendingPath, latest, context, camera, permission,
            pendingMission, category, status, slot
        )
    }
}
