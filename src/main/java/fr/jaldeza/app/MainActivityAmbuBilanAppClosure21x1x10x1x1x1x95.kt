package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

// Reopening the transmitted report makes it the current draft again, no longer closed (it stays in the history).
internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x95(
    private val activeDraftGenerationState: MutableState<Long?>,
    private val bilanState: MutableState<BilanData>,
    private val activeServiceState: MutableState<ActiveAmbuService?>,
    private val appSecurePrefs: SharedPreferences,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val rouvert = bilanState.value.copy(bilanCloture = false)
        val generation = replaceBilanDraft(appSecurePrefs, null, rouvert, "reouverture") ?: return
        bilanState.value = rouvert
        activeDraftGenerationState.value = generation
    }
}
