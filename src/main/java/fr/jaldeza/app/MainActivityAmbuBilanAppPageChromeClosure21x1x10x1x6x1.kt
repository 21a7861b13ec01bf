package fr.jaldeza.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x6x1(private val preview: AmbuThemeConfig, private val appSecurePrefs: SharedPreferences, private val appliedThemeConfigDelegate: MutableState<AmbuThemeConfig>, private val previewThemeConfigDelegate: MutableState<AmbuThemeConfig?>) : () -> Unit {
    override fun invoke() {
        if (!appliedThemeConfigDelegate.value.lockedByAdmin && saveAmbuThemeConfig(appSecurePrefs, preview)) {
            appliedThemeConfigDelegate.value = preview
            previewThemeConfigDelegate.value = null
        }
    }
}
