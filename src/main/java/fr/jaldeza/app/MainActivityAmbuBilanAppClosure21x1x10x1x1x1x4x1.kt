/*
 * Callback that forwards whatever screen key it receives to setCurrentScreen with the captured
 * state, without checking the key here.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x4x1(
    private val currentScreenState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(screen: String) = setCurrentScreen(currentScreenState, screen)
}
