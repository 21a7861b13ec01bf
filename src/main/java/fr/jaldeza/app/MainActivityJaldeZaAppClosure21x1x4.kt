/*
 * Completes tablet activation: it marks the tablet as activated, reloads the Play access UI state
 * from secure preferences, closes the activation dialog and sends a heartbeat. Each of these
 * states is shared, so composables that observe them recompose with the new values.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

internal class MainActivityJaldeZaAppClosure21x1x4(
    private val appSecurePrefs: SharedPreferences,
    private val context: Context,
    private val tabletActivated: MutableState<Boolean>,
    private val playAccessUi: MutableState<PlayAccessUi?>,
    private val showTabletActivationDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        tabletActivated.value = true
        playAccessUi.value = appSecurePrefs.loadPlayAccessUi()
        showTabletActivationDialog.value = false
        sendTabletHeartbeatSilently(context, true)
    }
}
