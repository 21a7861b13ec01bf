package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

// The service opened (or closed) on the service screen becomes the active one; the report takes its crew and its bureau context.
internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x8(private val activeServiceState: MutableState<ActiveAmbuService?>, private val bilanState: MutableState<BilanData>, private val draftGeneration: Long, private val appSecurePrefs: SharedPreferences, private val context: Context) : (ActiveAmbuService?) -> Unit {
    override fun invoke(service: ActiveAmbuService?) {
        activeServiceState.value = service
        saveActiveAmbuService(context, service)
        if (service != null) updateBilan(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context, freezeBureauContext(bilanState.value.copy(equipage = service.crewLabel()), loadRouteSheet(context), service))
    }
}
