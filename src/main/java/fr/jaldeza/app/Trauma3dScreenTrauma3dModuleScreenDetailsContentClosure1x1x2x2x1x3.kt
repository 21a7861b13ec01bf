package fr.jaldeza.app

import androidx.compose.runtime.MutableState

// Marks the lesion as the one pending deletion.
internal class Trauma3dScreenTrauma3dModuleScreenDetailsContentClosure1x1x2x2x1x3(
    val lesion: fr.jaldeza.app.TraumaDetailedLesion,
    val deleteId: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        deleteId.value = lesion.id
    }
}
