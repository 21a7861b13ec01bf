/*
 * No-argument callback that empties dureeMinutes and reports the updated bilan to onChange.
 */
package fr.jaldeza.app

internal class ConvulsionScreenConvulsionScreenClosure1x4(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData
) : () -> Unit {
    override fun invoke() {
        onChange(bilan.updateConvulsion { it.copy(dureeMinutes = "") })
    }
}
