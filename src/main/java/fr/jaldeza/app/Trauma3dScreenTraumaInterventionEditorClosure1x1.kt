/*
 * Replaces the intervention's types with the chosen set as a list, then saves the updated
 * intervention into the lesion via saveIntervention and onUpdate.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaInterventionEditorClosure1x1(
    private val intervention: TraumaIntervention,
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
    private val lesion: TraumaDetailedLesion
) : Function1<Set<String>, Unit> {
  override fun invoke(selection: Set<String>) {
    saveIntervention(onUpdate, lesion, intervention.copy(types = selection.toList()))
  }
}
