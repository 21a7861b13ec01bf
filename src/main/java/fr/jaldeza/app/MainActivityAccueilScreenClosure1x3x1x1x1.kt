/*
 * Adapts a navigation callback into a no-argument action that always requests "service".
 */
package fr.jaldeza.app

internal class MainActivityAccueilScreenClosure1x3x1x1x1(private val onNavigate: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigate("service")
    }
}
