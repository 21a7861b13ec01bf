/*
 * Click handler that always navigates to the "brouillons" route through the callback.
 */
package fr.jaldeza.app

internal class MainActivityOperationalTopBarClosure4x1x4x2x1(
    private val onNavigate: (String) -> Unit
) : () -> Unit {
    override fun invoke() = onNavigate("brouillons")
}
