/*
 * Starts the route sheet PDF export: flags an operation as running, posts a progress message, and
 * hands a frozen sheet copy to a named background thread.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import kotlin.Unit
import kotlin.concurrent.thread

internal class MainActivityRouteSheetScreenClosure3x21(
    private val operationInProgress: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val sheet: MutableState<RouteSheetData>,
    private val strokes: MutableState<List<List<Offset>>>,
    private val context: Context,
    private val scope: ColumnScope
) : () -> Unit {
    override fun invoke() = Unit.also {
        setOperationInProgress(operationInProgress, true)
        setStatus(status, "Génération de la feuille de route...")
        // The snapshot is taken here, before the thread starts, so edits made while the PDF is
        // built do not reach it.
        val snapshot = readSheet(sheet).copy(signatureDraft = signatureToPoints(readStrokes(strokes)))
        // The PDF is built off the main thread
        thread(name = "jaldeza-route-export", block = RouteSheetPdfExportAction(context, snapshot, scope, operationInProgress, status))
    }
}
