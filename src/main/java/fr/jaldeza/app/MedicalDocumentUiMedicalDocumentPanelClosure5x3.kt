/*
 * Starts saving the current document extraction when invoked. It first marks the panel busy and
 * clears the error, then runs saveExtraction in a coroutine on the supplied scope. The class holds
 * the Compose state holders themselves, not their values, so saveExtraction reads and writes the
 * same shared state the panel observes.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each field is a State or MutableState reference shared with the panel. A change made through any
 * of them is seen by every reader of that state.
 */
internal class MedicalDocumentUiMedicalDocumentPanelClosure5x3(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val context: Context,
    private val captureGeneration: MutableState<Int>,
    private val capturePaths: MutableState<List<String>>,
    private val extraction: MutableState<MedicalDocumentExtraction?>,
    private val progress: MutableState<String>,
    private val storeSource: suspend (File) -> Pair<PhotoItem, String>,
    private val currentBilan: State<BilanData>,
    private val analysisPatientKey: MutableState<String>,
    private val selected: MutableState<Set<Int>>,
    private val reviewed: MutableState<List<MedicalDocumentEntry>>,
    private val sourcePages: MutableState<List<Set<Int>>>,
    private val layoutKeys: MutableState<List<String>>,
    private val currentOnChange: State<(BilanData) -> Unit>,
    private val learningEnabled: MutableState<Boolean>,
    private val pendingLearning: MutableState<Map<Int, Pair<String, MedicalDocumentCategory>>>,
    private val pendingCameraPath: MutableState<String?>,
    private val previewPage: MutableState<Int>,
    private val expandedCategoryIndex: MutableState<Int?>,
    private val showPending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Mark the panel busy and clear any previous error before saving in the background.
        busy.value = true
        // These writes happen synchronously on the calling thread before the coroutine is
        // launched. The busy flag and the cleared error are therefore already set when invoke
        // returns, even if the save has not started yet.
        error.value = ""
        // invoke does not wait for the launched work. A second invoke launches a second,
        // independent save.
        scope.launch {
            // Wrappers are passed instead of their values. For example, currentBilan and
            // currentOnChange are read when saveExtraction uses them, so it gets the latest bilan
            // and callback rather than the ones present at click time.
            saveExtraction(
                context, captureGeneration, capturePaths,
                extraction, progress, storeSource, currentBilan,
                analysisPatientKey, selected, reviewed,
                sourcePages, layoutKeys, error, currentOnChange,
                learningEnabled, pendingLearning, pendingCameraPath,
                previewPage, expandedCategoryIndex, showPending, busy
            )
        }
    }
}
