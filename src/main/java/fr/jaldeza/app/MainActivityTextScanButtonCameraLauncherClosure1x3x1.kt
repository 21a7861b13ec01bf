/*
 * Handles an ML Kit text recognition result for one clinical field. It clears processing, orders
 * and caps the text, and classifies it for fieldLabel. Depending on the result it does one of
 * three things: shows a toast and stops, passes the bulleted items merged with currentText to
 * onTextConfirmed, or puts them into detectedText and sets showReview so the user edits them
 * first.
 */
package fr.jaldeza.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.mlkit.vision.text.Text

@Suppress("ktlint:standard:property-naming", "ktlint:standard:wrapping", "ktlint:standard:blank-line-between-when-conditions", "ktlint:standard:wildcard-import", "ktlint:standard:max-line-length")
internal class MainActivityTextScanButtonCameraLauncherClosure1x3x1(
    private val context: Context,
    private val fieldLabel: String,
    private val onTextConfirmed: ((String) -> Unit),
    private val currentText: String,
    private val processing: MutableState<Boolean>,
    private val detectedText: MutableState<String>,
    private val showReview: MutableState<Boolean>,
) : (Text) -> Unit {
    override fun invoke(it: Text) {
        // Cleared before any check, so the processing flag is off on every return path below.
        processing.value = false
        // Capped at 12,000 characters, the same limit MainActivityTextScanButtonClosure7x1x1x1
        // applies to edits in the review.
        val extracted = orderedRecognizedText(it).take(12_000)
        if (extracted.isBlank()) {
            Toast
                .makeText(
                    context,
                    "Aucun texte lisible détecté. Reprendre la photo de près, sans reflet.",
                    Toast.LENGTH_LONG,
                ).show()
            return
        }
        val result = classifyClinicalFieldScan(extracted, fieldLabel)
        // A null result sends the raw extracted text to review, while a non-null result with no
        // items only shows a toast and inserts nothing.
        if (result == null || result.items.isEmpty()) {
            if (result?.items?.isEmpty() == true) {
                Toast
                    .makeText(
                        context,
                        "Aucun élément pertinent trouvé pour ce champ. Utilisez le scanner du dossier ou la saisie manuelle.",
                        Toast.LENGTH_LONG,
                    ).show()
                return
            }
            // Only the null case reaches here, so this always stores extracted.
            detectedText.value = result?.items?.joinToString("\n") { "• ${it.text}" } ?: extracted
            showReview.value = true
            return
        }
        // Entries are inserted directly only when none of them is uncertain; otherwise they go to review.
        if (result.items.none { it.uncertain }) {
            onTextConfirmed(mergeScannedText(currentText, result.items.joinToString("\n") { "• ${it.text}" }))
            Toast
                .makeText(
                    context,
                    "Éléments cliniques ajoutés ; textes d’interface exclus.",
                    Toast.LENGTH_LONG,
                ).show()
            return
        }
        detectedText.value = result.items.joinToString("\n") { "• ${it.text}" }
        showReview.value = true
    }
}
