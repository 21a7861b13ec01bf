/*
 * Field callback that copies the report with malinasIntervalle set to the text for onChange.
 */
package fr.jaldeza.app

internal class MainActivityObstetriqueScreenClosure2x8x1x4(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData
) : (String) -> Unit {
    override fun invoke(value: String) = onChange(bilan.copy(malinasIntervalle = value))
}
