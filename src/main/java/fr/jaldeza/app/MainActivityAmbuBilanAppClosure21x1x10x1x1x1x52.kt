package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x52(
    private val draftGeneration: Long,
    private val bilanDelegate: MutableState<BilanData>,
    private val activeServiceDelegate: MutableState<ActiveAmbuService?>,
    private val appSecurePrefs: SharedPreferences,
    private val context: Context,
) : (BilanData) -> Unit {
    override fun invoke(it: BilanData) = updateBilan(draftGeneration, bilanDelegate, activeServiceDelegate, appSecurePrefs, context, it)
}
