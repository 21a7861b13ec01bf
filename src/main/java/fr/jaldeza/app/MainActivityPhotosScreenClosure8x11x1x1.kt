/*
 * Starts ECG reception. With a password under six characters it opens password setup instead;
 * otherwise it ensures a reception id, starts the receiver service and reports the outcome.
 */
package fr.jaldeza.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class MainActivityPhotosScreenClosure8x11x1x1(
    private val context: Context,
    private val bilan: BilanData,
    private val onChange: (BilanData) -> Unit,
    private val configuredFtpPassword: MutableState<String>,
    private val ftpPasswordDraft: MutableState<String>,
    private val showEcgPasswordConfig: MutableState<Boolean>,
    private val ecgReceiverActive: MutableState<Boolean>,
    private val showEcgSettings: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val password = configuredFtpPassword.value
        if (password.length < 6) {
            ftpPasswordDraft.value = password
            showEcgPasswordConfig.value = true
            return
        }
        // An existing non-blank id is reused; otherwise the id is "ECG-" plus 8 random characters
        // from the fixed alphabet, 12 characters in all.
        val receptionId = bilan.ecgReceptionId?.takeIf { it.isNotBlank() }
            ?: "ECG-" + (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
        // The report is written only when the id was newly made.
        if (receptionId != bilan.ecgReceptionId) onChange(bilan.copy(ecgReceptionId = receptionId))
        // The start result alone sets the active flag, and it picks between opening the settings
        // and the failure toast.
        ecgReceiverActive.value = EcgSftpReceiverService.start(context, receptionId, password)
        if (ecgReceiverActive.value) showEcgSettings.value = true
        else Toast.makeText(context, "Réception ECG impossible sur cette tablette.", Toast.LENGTH_LONG).show()
    }
}
