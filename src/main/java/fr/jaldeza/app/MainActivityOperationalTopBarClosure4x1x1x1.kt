/*
 * Click wrapper that forwards straight to the onHome callback.
 */
package fr.jaldeza.app

internal class MainActivityOperationalTopBarClosure4x1x1x1(
    private val onHome: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onHome()
    }
}
