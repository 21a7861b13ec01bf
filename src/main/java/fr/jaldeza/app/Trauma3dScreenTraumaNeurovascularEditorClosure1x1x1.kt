/*
 * Stores the chosen value in the stage state, so composables that read it recompose.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class Trauma3dScreenTraumaNeurovascularEditorClosure1x1x1(
    private val stage: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        stage.value = value
    }
}
