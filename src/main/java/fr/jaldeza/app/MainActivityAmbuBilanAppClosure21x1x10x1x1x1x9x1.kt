package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityAmbuBilanAppClosure21x1x10x1x1x1x9x1(private val currentScreenState: MutableState<String>) : () -> Unit {
    override fun invoke() = setCurrentScreen(currentScreenState, "accueil")
}
