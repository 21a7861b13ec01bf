/*
 * Each call creates a new Compose mutable state that starts as "Lésion".
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object Trauma3dScreenTraumaLesionEditorEditorSectionClosure2 : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> = mutableStateOf("Lésion")
}
