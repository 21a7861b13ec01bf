/*
 * A no-argument callback that passes bilan, updated by
 * ConvulsionScreenConvulsionScreenClosure1x6x1, to onChange.
 */
package fr.jaldeza.app

internal class ConvulsionScreenConvulsionScreenClosure1x6(
    private val onChange: (BilanData) -> Unit,
    private val bilan: BilanData
) : () -> Unit {
    override fun invoke() {
        onChange(bilan.updateConvulsion(ConvulsionScreenConvulsionScreenClosure1x6x1))
    }
}
