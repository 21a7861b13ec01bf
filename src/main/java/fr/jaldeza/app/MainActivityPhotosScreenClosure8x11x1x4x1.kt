/*
 * Shows the ECG password configuration by setting its flag; no draft is prefilled here.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityPhotosScreenClosure8x11x1x4x1(private val showEcgPasswordConfig: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showEcgPasswordConfig.value = true
    }
}
