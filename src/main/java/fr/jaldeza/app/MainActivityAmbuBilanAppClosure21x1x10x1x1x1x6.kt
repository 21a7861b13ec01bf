/*
 * Applies a requested theme when invoked: unless the applied theme is admin-locked, it saves the
 * request, and only on a successful save makes it the applied theme and clears the preview.
 */
package fr.jaldeza.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x6(private val appSecurePrefs: SharedPreferences, private val appliedThemeState: MutableState<AmbuThemeConfig>, private val previewThemeState: MutableState<AmbuThemeConfig?>) : (AmbuThemeConfig) -> Unit {
    override fun invoke(requested: AmbuThemeConfig) {
        val currentConfig = appliedThemeState.value
        // The lock flag comes from the currently applied config, not the request, and
        // short-circuiting skips saving entirely when it is locked.
        if (!currentConfig.lockedByAdmin && saveAmbuThemeConfig(appSecurePrefs, requested)) {
            appliedThemeState.value = requested
            previewThemeState.value = null
        }
    }
}
