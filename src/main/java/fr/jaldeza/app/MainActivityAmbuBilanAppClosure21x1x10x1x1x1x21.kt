package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import java.util.UUID

// Validating the mission gives the report its tracking id (kept by the insurance capture and the route sheet), then opens the patient.
internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x21(private val context: Context, private val bilanState: MutableState<BilanData>, private val draftGeneration: Long, private val activeServiceState: MutableState<ActiveAmbuService?>, private val appSecurePrefs: SharedPreferences, private val currentScreenState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        val bilan = bilanState.value
        if (bilan.missionTrackingId == null) updateBilan(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context, bilan.copy(missionTrackingId = UUID.randomUUID().toString()))
        currentScreenState.value = "patient"
    }
}
