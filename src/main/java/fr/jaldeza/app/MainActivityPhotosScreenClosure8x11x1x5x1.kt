/*
 * Attaches the ECG PDFs received for the report's reception id as "ECG" photos, skipping those
 * already attached, and toasts either the count added or that none arrived.
 */
package fr.jaldeza.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class MainActivityPhotosScreenClosure8x11x1x5x1(
    private val context: Context,
    private val bilan: BilanData,
    private val ecgImportInProgress: MutableState<Boolean>,
    private val onChange: (BilanData) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Without a reception id it returns before raising the progress flag.
        val receptionId = bilan.ecgReceptionId ?: return
        ecgImportInProgress.value = true
        try {
            val attached = bilan.photos.map { it.path }.toSet()
            // Duplicates are matched on absolute path; each new item is dated from the file's
            // last-modified time in dd/MM/yyyy HH:mm with the French locale.
            val received = receivedEcgPdfs(context, receptionId).filter { it.absolutePath !in attached }.map {
                PhotoItem("ECG", it.absolutePath, SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(Date(it.lastModified())))
            }
            if (received.isNotEmpty()) onChange(bilan.copy(photos = bilan.photos + received))
            Toast.makeText(
                context,
                if (received.isEmpty()) "Aucun nouvel ECG reçu pour ce bilan." else "${received.size} ECG ajouté(s) au bilan.",
                Toast.LENGTH_LONG
            ).show()
        } finally {
            // Runs in finally, so the flag is cleared even when listing or onChange throws.
            ecgImportInProgress.value = false
        }
    }
}
