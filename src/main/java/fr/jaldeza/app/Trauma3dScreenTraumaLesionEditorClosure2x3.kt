/*
 * Replaces the lesion's mechanisms with the selected set, turned into a list, and reports the
 * copied lesion through onUpdate.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaLesionEditorClosure2x3(
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
    private val lesion: TraumaDetailedLesion
) : Function1<Set<String>, Unit> {
    override fun invoke(value: Set<String>) {
        onUpdate(lesion.copy(mechanisms = value.toList()))
    }
}
