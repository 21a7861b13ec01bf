package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

// After the transmitted report, the export's "new report" starts an empty one as the current draft and goes home.
internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x94(
    private val context: Context,
    private val draftGeneration: Long,
    private val activeServiceState: MutableState<ActiveAmbuService?>,
    private val activeDraftGenerationState: MutableState<Long?>,
    private val bilanState: MutableState<BilanData>,
    private val appSecurePrefs: SharedPreferences,
    private val currentScreenState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val nouveauBilan = BilanData()
        val generation = replaceBilanDraft(appSecurePrefs, null, nouveauBilan, "nouveau") ?: return
        bilanState.value = nouveauBilan
        activeDraftGenerationState.value = generation
        setCurrentScreen(currentScreenState, "accueil")
    }
}
