/*
 * Builds the bilan PDF from a fixed snapshot only to check that it can be built, then reports
 * success or failure through the shared Compose states.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

class ExportPdfCheck(private val context: Context, private val snapshot: BilanData, private val status: MutableState<String>, private val operationInProgress: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        val file = createBilanPdf(context, snapshot, forAi = false)
        // A null file selects the error message; runCatching keeps a failed delete from hiding a
        // success.
        val result = if (file != null) {
            // The PDF is only generated to check that it can be built, then discarded.
            runCatching { file.delete() }
            "📄 PDF provisoire créé et vérifié."
        } else {
            "❌ Erreur lors de la création du PDF."
        }
        // The message and both states go to updateUi together.
        context.updateUi(ExportStatusUpdate(result, status, operationInProgress))
    }
}
