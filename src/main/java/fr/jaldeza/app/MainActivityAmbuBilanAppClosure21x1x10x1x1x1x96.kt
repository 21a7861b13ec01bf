/*
 * Makes a chosen draft the current one: replaceBilanDraft swaps it in under the active generation
 * with reason "reprise", then the report, the generation and the home screen follow.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x96(
    private val activeDraftGenerationState: MutableState<Long?>,
    private val bilanState: MutableState<BilanData>,
    private val activeServiceState: MutableState<ActiveAmbuService?>,
    private val appSecurePrefs: SharedPreferences,
    private val context: Context,
    private val currentScreenState: MutableState<String>,
) : (BilanData) -> Unit {
    override fun invoke(draft: BilanData) {
        // On a null result nothing in memory changes and navigation stays where it is.
        val generation = replaceBilanDraft(appSecurePrefs, activeDraftGenerationState.value, draft, "reprise") ?: return
        bilanState.value = draft
        activeDraftGenerationState.value = generation
        currentScreenState.value = "accueil"
    }
}
