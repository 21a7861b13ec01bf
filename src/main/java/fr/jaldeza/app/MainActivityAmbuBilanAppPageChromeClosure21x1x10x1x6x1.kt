/*
 * Applies the previewed theme only when the applied theme is not admin-locked and
 * saveAmbuThemeConfig reports success. The lock is checked first, so a locked theme is never
 * saved, and the preview is cleared only on success.
 */
package fr.jaldeza.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x6x1(private val preview: AmbuThemeConfig, private val appSecurePrefs: SharedPreferences, private val appliedThemeConfigState: MutableState<AmbuThemeConfig>, private val previewThemeConfigState: MutableState<AmbuThemeConfig?>) : () -> Unit {
    override fun invoke() {
        if (!appliedThemeConfigState.value.lockedByAdmin && saveAmbuThemeConfig(appSecurePrefs, preview)) {
            appliedThemeConfigState.value = preview
            previewThemeConfigState.value = null
        }
    }
}
