/*
 * Takes the first entry of closedBilanHistory, clears its closed flag and installs it as the
 * current draft with reason "reprise"; the screen is not changed.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/** Rouvre le dernier bilan transmis (historique) comme brouillon en cours. */
internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x95(
    private val activeDraftGenerationState: MutableState<Long?>,
    private val bilanState: MutableState<BilanData>,
    private val activeServiceState: MutableState<ActiveAmbuService?>,
    private val appSecurePrefs: SharedPreferences,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val exported = closedBilanHistory(appSecurePrefs).firstOrNull()?.bilan?.copy(bilanCloture = false) ?: return
        // Passes null as the previous generation; if no generation comes back, bilanState and the
        // generation stay as they were.
        val generation = replaceBilanDraft(appSecurePrefs, null, exported, "reprise") ?: return
        bilanState.value = exported
        activeDraftGenerationState.value = generation
    }
}
