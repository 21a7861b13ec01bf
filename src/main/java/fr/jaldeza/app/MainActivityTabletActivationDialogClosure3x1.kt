/*
 * Starts a tablet activation when invoked. It sets the shared inProgress flag and a French
 * progress message in status. It then hands the dialog's form states and the onActivated callback,
 * unchanged, to MainActivityTabletActivationDialogClosure3x1x1 on a new thread. Whatever that
 * block later writes to inProgress and status is what the dialog shows.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

internal class MainActivityTabletActivationDialogClosure3x1(
    private val inProgress: MutableState<Boolean>,
    private val showReviewAccess: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val context: Context,
    private val reviewAccessKey: MutableState<String>,
    private val playName: MutableState<String>,
    private val playEmail: MutableState<String>,
    private val hospitalType: MutableState<String>,
    private val selectedHospitalId: MutableState<String>,
    private val selectedHospitalName: MutableState<String>,
    private val privacyAccepted: MutableState<Boolean>,
    private val trialRulesAccepted: MutableState<Boolean>,
    private val activationCode: MutableState<String>,
    private val onActivated: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Both writes happen on the calling thread before the thread starts, so the flag and
        // message are already set when the block begins; showReviewAccess is only forwarded.
        inProgress.value = true
        status.value = "Activation en cours…"
        // The activation itself runs on a background thread.
        thread(
            block =
                MainActivityTabletActivationDialogClosure3x1x1(
                    context,
                    showReviewAccess,
                    reviewAccessKey,
                    playName,
                    playEmail,
                    hospitalType,
                    selectedHospitalId,
                    selectedHospitalName,
                    privacyAccepted,
                    trialRulesAccepted,
                    activationCode,
                    onActivated,
                    inProgress,
                    status,
                ),
        )
    }
}
