package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

// The top bar's chronology button stamps the next step of the intervention; once all are stamped it opens the chronology.
internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x3(private val context: Context, private val bilanState: MutableState<BilanData>, private val draftGeneration: Long, private val activeServiceState: MutableState<ActiveAmbuService?>, private val appSecurePrefs: SharedPreferences, private val currentScreenState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        val bilan = bilanState.value
        val step = InterventionChronologyStep.entries.firstOrNull { chronologyTime(bilan, it).isBlank() }
            ?: return setCurrentScreen(currentScreenState, "chronologie_detail")
        updateBilan(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context, withChronologyTime(bilan, step, currentTime()))
    }
}
