/*
 * Sends the activation request chosen by distribution and mode, then posts the result to the main
 * thread to clear the progress flag, show the message and call onActivated on success.
 */
package fr.jaldeza.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import java.util.UUID

// Background part of the activation: the 8-digit code, or on Google Play the trial sign-up / review key.
internal class MainActivityTabletActivationDialogClosure3x1x1(
    private val context: Context,
    private val showReviewAccess: MutableState<Boolean>,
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
    private val inProgress: MutableState<Boolean>,
    private val status: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Lazy, so the id is read or created only on the Play branches; commit writes it
        // synchronously before the request uses it.
        val installId by lazy {
            securePrefs(context).run {
                getString("play_install_id", null) ?: UUID.randomUUID().toString().also { edit().putString("play_install_id", it).commit() }
            }
        }
        val result = when {
            // Builds without Play distribution use the typed activation code. Play builds use the
            // review endpoint when review access is shown, and otherwise the trial endpoint with
            // the sign-up form fields.
            !BuildConfig.PLAY_DISTRIBUTION -> activateTablet(context, activationCode.value)
            showReviewAccess.value -> activateTablet(
                context, "/api/play/review", playReviewPayload(BuildConfig.APPLICATION_ID, installId, reviewAccessKey.value),
            )
            else -> activateTablet(
                context,
                "/api/play/trial",
                playTrialPayload(
                    BuildConfig.APPLICATION_ID, installId, playName.value, playEmail.value, hospitalType.value,
                    selectedHospitalId.value, selectedHospitalName.value, privacyAccepted.value, trialRulesAccepted.value,
                ),
            )
        }
        // Posting to the main looper keeps the state writes and onActivated on the main thread;
        // inProgress is cleared whatever the outcome.
        Handler(Looper.getMainLooper()).post {
            inProgress.value = false
            status.value = result.message
            if (result.success) onActivated()
        }
    }
}
