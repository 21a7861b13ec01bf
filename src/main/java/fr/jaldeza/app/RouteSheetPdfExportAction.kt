/*
 * Runs on the export thread: builds the PDF from the frozen snapshot, then queues
 * RouteSheetPdfShareAction through updateUi with the file, which may be null, so the share step
 * handles both outcomes.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

internal class RouteSheetPdfExportAction(
    private val context: Context,
    private val snapshot: RouteSheetData,
    private val scope: ColumnScope,
    private val operationInProgress: MutableState<Boolean>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val pdf = createRouteSheetPdf(context, snapshot)
        updateUi(context, RouteSheetPdfShareAction(pdf, scope, operationInProgress, status, context, snapshot))
    }
}
