package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppPageChromeClosure21x1x10x1x6x2x1(private val previewThemeConfigDelegate: MutableState<AmbuThemeConfig?>) : () -> Unit {
    override fun invoke() {
        previewThemeConfigDelegate.value = null
    }
}
