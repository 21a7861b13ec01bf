/*
 * Navigates to the readiness route built from the stored warning text.
 */
package fr.jaldeza.app

class ReadinessNavigation(private val onNavigateTo: (String) -> Unit, private val warning: String) : Function0<Unit> {
    override fun invoke() {
        onNavigateTo(readinessRoute(warning))
    }
}
