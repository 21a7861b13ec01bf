/*
 * Text callback that runs the typed value through sanitizeConvulsionQuantity with flag false,
 * stores the result as nombreCrises, and passes the updated bilan to onChange.
 */
package fr.jaldeza.app

internal class ConvulsionScreenConvulsionScreenClosure1x5(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData
) : (String) -> Unit {
    override fun invoke(value: String) {
        onChange(bilan.updateConvulsion { current ->
            current.copy(nombreCrises = sanitizeConvulsionQuantity(value, false))
        })
    }
}
