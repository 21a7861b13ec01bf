package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/** Ouvre l'écran [screen] de la navigation. */
internal fun setCurrentScreen(currentScreen: MutableState<String>, screen: String) {
    currentScreen.value = screen
}

/** Chaque modification du bilan est enregistrée dans le brouillon ; le matériel utilisé est compté dans le service actif. */
internal fun updateBilan(
    draftGeneration: Long,
    bilanState: MutableState<BilanData>,
    activeServiceState: MutableState<ActiveAmbuService?>,
    appSecurePrefs: SharedPreferences,
    context: Context,
    nouveauBilan: BilanData,
) {
    bilanState.value = nouveauBilan
    saveBilanDraft(appSecurePrefs, draftGeneration, nouveauBilan)
    val service = activeServiceState.value ?: return
    val counted = service.withMaterialUsage(nouveauBilan)
    if (counted != service && saveActiveAmbuService(context, counted)) activeServiceState.value = counted
}
