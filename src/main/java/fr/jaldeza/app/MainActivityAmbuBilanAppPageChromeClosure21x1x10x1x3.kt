package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

// The top bar's chronology button stamps the next step of the intervention; once all are stamped it opens the chronology.
internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x3(private val context: Context, private val bilanDelegate: MutableState<BilanData>, private val draftGeneration: Long, private val activeServiceDelegate: MutableState<ActiveAmbuService?>, private val appSecurePrefs: SharedPreferences, private val currentScreenDelegate: MutableState<String>) : () -> Unit {
    override fun invoke() {
        val bilan = bilanDelegate.value
        val step = InterventionChronologyStep.entries.firstOrNull { chronologyTime(bilan, it).isBlank() }
            ?: return setCurrentScreen(currentScreenDelegate, "chronologie_detail")
        updateBilan(draftGeneration, bilanDelegate, activeServiceDelegate, appSecurePrefs, context, withChronologyTime(bilan, step, currentTime()))
    }
}
