/*
 * Turns the chosen lesion types set into a list on a lesion copy and reports it through onUpdate.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaLesionEditorClosure2x1(
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
    private val lesion: TraumaDetailedLesion
) : Function1<Set<String>, Unit> {
  override fun invoke(selection: Set<String>) {
    onUpdate(lesion.copy(lesionTypes = selection.toList()))
  }
}
