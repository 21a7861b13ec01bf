/*
 * Discards the theme preview by nulling it; the applied theme is left unchanged.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x6x2x1(private val previewThemeConfigState: MutableState<AmbuThemeConfig?>) : () -> Unit {
    override fun invoke() {
        previewThemeConfigState.value = null
    }
}
