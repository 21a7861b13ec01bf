/*
 * Reopens the ECG settings panel by setting its visibility flag to true.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityPhotosScreenClosure8x11x1x3x1(private val showEcgSettings: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showEcgSettings.value = true
    }
}
