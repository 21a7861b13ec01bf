/*
 * Disposal hook that deletes capture files when the owning effect leaves composition.
 */
package fr.jaldeza.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import java.io.File

class MedicalDocumentUiMedicalDocumentPanelInvokeInlinedOnDisposeClosure1x1x1(
    private val pathsState: State<List<String>>,
    private val pendingState: State<String?>
) : DisposableEffectResult {
    override fun dispose() {
        // Reads the state at dispose time, so it uses the latest list rather than the one present
        // when the effect started.
        pathsState.value.forEach { File(it).delete() }
        // A null or blank pending camera path is skipped, so File is never built from an empty
        // path.
        pendingState.value?.takeIf { it.isNotBlank() }?.let { File(it).delete() }
    }
}
