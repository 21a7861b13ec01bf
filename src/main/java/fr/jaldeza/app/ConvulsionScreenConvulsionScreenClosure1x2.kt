/*
 * Text callback that writes the value into heureDebut and passes the resulting bilan to onChange.
 */
package fr.jaldeza.app

internal class ConvulsionScreenConvulsionScreenClosure1x2(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData
) : (String) -> Unit {
    override fun invoke(it: String) {
        onChange(bilan.updateConvulsion { current -> current.copy(heureDebut = it) })
    }
}
