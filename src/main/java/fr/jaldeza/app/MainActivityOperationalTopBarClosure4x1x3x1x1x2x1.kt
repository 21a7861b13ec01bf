/*
 * Forwards each invocation to the wrapped chronology-advance callback unchanged.
 */
package fr.jaldeza.app

internal class MainActivityOperationalTopBarClosure4x1x3x1x1x2x1(
    private val onAdvanceChronology: () -> Unit
) : () -> Unit {
    override fun invoke() = onAdvanceChronology()
}
