/*
 * Closes the tablet activation dialog by setting its shared visibility state to false.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x5x1(private val showTabletActivationDialog: MutableState<Boolean>,) : () -> Unit {

    override fun invoke() {
        showTabletActivationDialog.value = false
    }
}
