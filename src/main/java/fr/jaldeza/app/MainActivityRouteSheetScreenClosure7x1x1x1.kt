/*
 * Callback that restores a candidate route sheet: it archives the current sheet, adapts the
 * candidate to the active service, clears the signature strokes and applies the result, then hides
 * the recovery prompt.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class MainActivityRouteSheetScreenClosure7x1x1x1(
    private val context: Context,
    private val candidate: RouteSheetData,
    private val sheet: MutableState<RouteSheetData>,
    private val strokes: MutableState<List<List<Offset>>>,
    private val status: MutableState<String>,
    private val showRouteRecovery: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val activeService = loadActiveAmbuService(context)
        archiveRouteSheet(context, sheet.value)
        val restored = candidate.restoredRouteSheetForCurrentService(activeService)
        strokes.value = emptyList()
        // The recovered-missions message is shown only when updateRouteSheet returns true, but the
        // prompt closes either way.
        if (updateRouteSheet(context, sheet, status, restored)) {
            status.value = "Feuille locale récupérée : ${restored.missions.size} mission(s)."
        }
        showRouteRecovery.value = false
    }
}
