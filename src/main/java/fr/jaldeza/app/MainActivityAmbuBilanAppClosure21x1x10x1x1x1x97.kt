/*
 * Starts a blank report with no bureau service context, replacing the active generation's draft
 * with reason "nouveau", then shows the home screen.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x97(
    private val context: Context,
    private val activeServiceState: MutableState<ActiveAmbuService?>,
    private val activeDraftGenerationState: MutableState<Long?>,
    private val bilanState: MutableState<BilanData>,
    private val appSecurePrefs: SharedPreferences,
    private val currentScreenState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val nouveauBilan = BilanData()
        // A null generation returns early, so the old report stays on screen and the state is not
        // reset.
        val generation = replaceBilanDraft(appSecurePrefs, activeDraftGenerationState.value, nouveauBilan, "nouveau") ?: return
        bilanState.value = nouveauBilan
        activeDraftGenerationState.value = generation
        currentScreenState.value = "accueil"
    }
}
