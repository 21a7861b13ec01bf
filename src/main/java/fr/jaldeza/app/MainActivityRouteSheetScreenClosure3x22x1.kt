/*
 * Builds the route sheet PDF, uploads it with a bureau summary, and hands the outcome to the UI
 * through RouteSheetUploadResultAction.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class MainActivityRouteSheetScreenClosure3x22x1(
    private val context: Context,
    private val snapshot: RouteSheetData,
    private val scope: ColumnScope,
    private val operationInProgress: MutableState<Boolean>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val file = createRouteSheetPdf(context, snapshot)
        // A null file skips the upload and yields a failed result directly.
        val result = if (file == null) {
            UploadResult(false, null, "PDF non créé", false)
        } else {
            uploadPdfToServerDetailed(
                context = context,
                file = file,
                bilan = routeSheetBureauBilan(snapshot),
                lockForBureau = false,
                forceReplace = true
            )
        }
        // The local file is removed whatever the upload outcome, and a failed delete is swallowed.
        runCatching { file?.delete() }
        updateUi(context, RouteSheetUploadResultAction(result, operationInProgress, status))
    }
}
