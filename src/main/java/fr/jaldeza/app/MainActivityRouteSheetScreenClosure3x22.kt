/*
 * Callback that flags an operation as running, shows a progress status, and hands a snapshot of
 * the route sheet to MainActivityRouteSheetScreenClosure3x22x1 on a named background thread.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.concurrent.thread

internal class MainActivityRouteSheetScreenClosure3x22(
    private val operationInProgress: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val sheet: MutableState<RouteSheetData>,
    private val strokes: MutableState<List<List<Offset>>>,
    private val context: Context,
    private val formScope: ColumnScope
) : () -> Unit {
    override fun invoke() {
        operationInProgress.value = true
        status.value = "Génération puis envoi au Bureau..."
        // The snapshot is built here, before the thread starts, so the worker gets the strokes as
        // drawn at this moment.
        val base = sheet.value.copy(signatureDraft = signatureToPoints(strokes.value))
        thread(
            name = "jaldeza-route-bureau",
            block = MainActivityRouteSheetScreenClosure3x22x1(context, base, formScope, operationInProgress, status)
        )
    }
}
