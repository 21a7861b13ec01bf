package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.UUID

/** Ouvre l'écran [screen] de la navigation. */
internal fun setCurrentScreen(currentScreen: MutableState<String>, screen: String) {
    currentScreen.value = screen
}

/**
 * Chaque modification du bilan est enregistrée dans le brouillon, le bilan recevant alors son identifiant de mission s'il
 * n'en a pas (chaque bilan est sa propre mission sur la feuille de route, qu'il rejoint au plus tard à sa clôture) ;
 * le matériel utilisé est compté dans le service actif.
 */
internal fun updateBilan(
    draftGeneration: Long,
    bilanState: MutableState<BilanData>,
    activeServiceState: MutableState<ActiveAmbuService?>,
    appSecurePrefs: SharedPreferences,
    context: Context,
    edited: BilanData,
) {
    val nouveauBilan = if (edited.missionTrackingId == null) edited.copy(missionTrackingId = UUID.randomUUID().toString()) else edited
    bilanState.value = nouveauBilan
    saveBilanDraft(appSecurePrefs, draftGeneration, nouveauBilan)
    if (nouveauBilan.bilanCloture) loadRouteSheet(context).let { updateRouteSheet(context, mutableStateOf(it), mutableStateOf(""), routeSheetWithBilan(it, nouveauBilan, activeServiceState.value)) }
    val service = activeServiceState.value ?: return
    val counted = service.withMaterialUsage(nouveauBilan)
    if (counted != service && saveActiveAmbuService(context, counted)) activeServiceState.value = counted
}
