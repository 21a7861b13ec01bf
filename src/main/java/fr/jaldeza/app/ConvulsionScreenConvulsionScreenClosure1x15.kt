/*
 * Text callback that rebuilds the captured bilan with the typed value as observations and passes
 * the result to onChange.
 */
package fr.jaldeza.app

internal class ConvulsionScreenConvulsionScreenClosure1x15(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData
) : (String) -> Unit {
    override fun invoke(value: String) {
        onChange(bilan.updateConvulsion { current -> current.copy(observations = value) })
    }
}
