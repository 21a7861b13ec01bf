/*
 * Callback that forwards each incoming BilanData to updateBilan, together with the generation,
 * bilan state, service state, preferences and context captured at construction.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x52(
    private val draftGeneration: Long,
    private val bilanState: MutableState<BilanData>,
    private val activeServiceState: MutableState<ActiveAmbuService?>,
    private val appSecurePrefs: SharedPreferences,
    private val context: Context,
) : (BilanData) -> Unit {
    override fun invoke(it: BilanData) = updateBilan(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context, it)
}
