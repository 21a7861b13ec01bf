package fr.jaldeza.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

// Installing an update first saves the report in progress, then downloads the checked APK and hands it to the installer.
internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x5x1(private val context: Context, private val draftGeneration: Long, private val update: AvailableAppUpdate, private val updateDownloadInProgressDelegate: MutableState<Boolean>, private val showDraftDialogDelegate: MutableState<Boolean>, private val bilanDelegate: MutableState<BilanData>) : () -> Unit {
    override fun invoke() {
        if (updateDownloadInProgressDelegate.value) return
        saveBilanDraft(securePrefs(context), draftGeneration, bilanDelegate.value, showDraftDialogDelegate.value)
        updateDownloadInProgressDelegate.value = true
        thread(name = "jaldeza-app-update") {
            val apk = downloadAppUpdate(context, update)
            Handler(Looper.getMainLooper()).post {
                updateDownloadInProgressDelegate.value = false
                if (apk != null) installAppUpdate(context, apk)
            }
        }
    }
}
