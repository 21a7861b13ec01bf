/*
 * Closes the exported report and starts a fresh draft: the old draft is saved as closed under its
 * own generation, then a new report tied to the active service replaces it.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/** Après l'export : le bilan clôturé rejoint l'historique et un nouveau bilan s'ouvre sur le service en cours. */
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
        // Saved first, so the closed flag is stored even if the replacement below fails.
        saveBilanDraft(appSecurePrefs, draftGeneration, bilanState.value.copy(bilanCloture = true))
        // Falls back to the stored service when the in-memory state is null; with neither, the new
        // report gets null bureau context.
        val service = activeServiceState.value ?: loadActiveAmbuService(context)
        val nouveauBilan = BilanData().withBureauServiceContext(service?.id, service?.date, service?.creneau)
        // A null generation returns before any in-memory state changes, so the screen stays where
        // it is.
        val generation = replaceBilanDraft(appSecurePrefs, null, nouveauBilan, "nouveau") ?: return
        bilanState.value = nouveauBilan
        activeDraftGenerationState.value = generation
        currentScreenState.value = "accueil"
    }
}
