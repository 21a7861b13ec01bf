/*
 * Copies the lesion with the edited description text and hands the result to onUpdate.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaLesionEditorClosure2x8(
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
    private val lesion: TraumaDetailedLesion
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        onUpdate(lesion.copy(description = value))
    }
}
