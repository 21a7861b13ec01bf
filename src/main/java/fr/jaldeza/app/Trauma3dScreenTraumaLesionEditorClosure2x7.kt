/*
 * Sets the lesion's severity from the tapped option and passes the copied lesion to onUpdate.
 */
package fr.jaldeza.app

internal class Trauma3dScreenTraumaLesionEditorClosure2x7(
    private val onUpdate: (TraumaDetailedLesion) -> Unit,
    private val lesion: TraumaDetailedLesion
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        // Example: with severity "A", tapping "A" stores "" and tapping "B" stores "B".
        onUpdate(
            lesion.copy(
                // Selecting the current severity again clears it
                severity = if (lesion.severity == value) "" else value
            )
        )
    }
}
