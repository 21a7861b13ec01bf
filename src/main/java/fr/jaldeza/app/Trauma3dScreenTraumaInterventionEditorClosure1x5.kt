/*
 * Puts the new tolerance string on a copy of the intervention and passes it, with lesion and
 * onUpdate, to saveIntervention.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaInterventionEditorClosure1x5(
    private val intervention: TraumaIntervention,
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
    private val lesion: TraumaDetailedLesion
) : Function1<String, Unit> {
  override fun invoke(value: String) {
    saveIntervention(onUpdate, lesion, intervention.copy(tolerance = value))
  }
}
