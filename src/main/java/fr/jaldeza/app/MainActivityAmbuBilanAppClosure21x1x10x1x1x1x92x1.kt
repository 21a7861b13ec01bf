package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x92x1(private val currentScreenDelegate: MutableState<String>) : () -> Unit {
    override fun invoke() = setCurrentScreen(currentScreenDelegate, "signature")
}
