/*
 * Confirms the reviewed scan: it merges the edited detectedText into currentText through
 * onTextConfirmed, clears the draft, closes the review and names the field in a toast. currentText
 * is the value captured when this closure was built.
 */
package fr.jaldeza.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class MainActivityTextScanButtonClosure4x1(
    private val onTextConfirmed: ((String) -> Unit),
    private val currentText: String,
    private val context: Context,
    private val fieldLabel: String,
    private val detectedText: MutableState<String>,
    private val showReview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onTextConfirmed(mergeScannedText(currentText, detectedText.value))
        detectedText.value = ""
        showReview.value = false
        Toast.makeText(context, "Texte ajouté dans « $fieldLabel ».", Toast.LENGTH_SHORT).show()
    }
}
