/*
 * Resets the document capture by passing all fourteen shared states it holds to clearCapture. It
 * does this synchronously and launches no coroutine.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MedicalDocumentUiMedicalDocumentPanelClosure6x1x1(
    private val captureGeneration: MutableState<Int>,
    private val capturePaths: MutableState<List<String>>,
    private val pendingCameraPath: MutableState<String?>,
    private val previewPage: MutableState<Int>,
    private val extraction: MutableState<MedicalDocumentExtraction?>,
    private val reviewed: MutableState<List<MedicalDocumentEntry>>,
    private val selected: MutableState<Set<Int>>,
    private val sourcePages: MutableState<List<Set<Int>>>,
    private val layoutKeys: MutableState<List<String>>,
    private val expandedCategoryIndex: MutableState<Int?>,
    private val pendingLearning: MutableState<Map<Int, Pair<String, MedicalDocumentCategory>>>,
    private val error: MutableState<String>,
    private val showPending: MutableState<Boolean>,
    private val progress: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // clearCapture receives the MutableState holders themselves. Any value it assigns replaces
        // the state the panel reads, so the reset is visible everywhere that state is observed.
        clearCapture(captureGeneration, capturePaths, pendingCameraPath, previewPage, extraction,
            reviewed, selected, sourcePages, layoutKeys, expandedCategoryIndex, pendingLearning, error,
            showPending, progress)
    }
}
