/*
 * Finishes the PDF export on the UI side: clears the busy flag, then reports a build failure or
 * opens sharing and reports its outcome.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

import java.io.File

import kotlin.Unit

internal class RouteSheetPdfShareAction(
    private val pdf: File?,
    private val scope: ColumnScope,
    private val operationInProgress: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val context: Context,
    private val snapshot: RouteSheetData
) : () -> Unit {
    override fun invoke() {
        // Cleared first so the null path also resets it.
        setOperationInProgress(operationInProgress, false)
        val p = pdf
        if (p == null) {
            setStatus(status, "Erreur pendant la génération du PDF.")
            return
        }
        // Exceptions are caught, so exactly one of the two messages below is set.
        val shareStart = runCatching { shareRouteSheetPdf(context, p, snapshot) }
        if (shareStart.isSuccess) setStatus(status, "Feuille prête à être imprimée ou partagée.")
        if (shareStart.isFailure) {
            setStatus(status, "PDF créé, mais le partage n'a pas pu s'ouvrir.")
        }
        // Deletion errors are ignored.
        runCatching { p.delete() }
    }
}
