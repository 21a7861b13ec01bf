/*
 * Field callback that stores the edited text as malinasParite in a copy passed to onChange.
 */
package fr.jaldeza.app

internal class MainActivityObstetriqueScreenClosure2x8x1x1(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData
) : (String) -> Unit {
    override fun invoke(value: String) = onChange(bilan.copy(malinasParite = value))
}
