/*
 * A text callback that copies the typed value into premiereCrise and passes the updated bilan to
 * onChange.
 */
package fr.jaldeza.app

internal class ConvulsionScreenConvulsionScreenClosure1x8(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData
) : (String) -> Unit {
    override fun invoke(value: String) {
        onChange(bilan.updateConvulsion { current -> current.copy(premiereCrise = value) })
    }
}
