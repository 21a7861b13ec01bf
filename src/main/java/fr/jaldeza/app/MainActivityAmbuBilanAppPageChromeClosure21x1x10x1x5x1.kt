/*
 * Guards with a progress flag, saves the draft, downloads on a named background thread and posts
 * the outcome back to the main thread for install.
 */
package fr.jaldeza.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

// Installing an update first saves the report in progress, then downloads the checked APK and hands it to the installer.
internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x5x1(private val context: Context, private val draftGeneration: Long, private val update: AvailableAppUpdate, private val updateDownloadInProgressState: MutableState<Boolean>, private val showDraftDialogState: MutableState<Boolean>, private val bilanState: MutableState<BilanData>) : () -> Unit {
    override fun invoke() {
        // A second tap while a download runs is ignored, so only one download thread runs at a
        // time.
        if (updateDownloadInProgressState.value) return
        // Saved before the download starts, together with whether the draft dialog is showing.
        saveBilanDraft(securePrefs(context), draftGeneration, bilanState.value, showDraftDialogState.value)
        updateDownloadInProgressState.value = true
        thread(name = "jaldeza-app-update") {
            val apk = downloadAppUpdate(context, update)
            // Back on the main looper the flag is cleared whether or not the download succeeded; a
            // null file installs nothing.
            Handler(Looper.getMainLooper()).post {
                updateDownloadInProgressState.value = false
                if (apk != null) installAppUpdate(context, apk)
            }
        }
    }
}
