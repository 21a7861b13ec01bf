/*
 * Click handler that scans the captured pages in the background, publishes the extraction into the
 * panel's shared Compose states, and then saves it. On invoke it marks the panel busy, clears the
 * error, records the patient key and snapshots the capture generation and paths before launching
 * on the given scope. After the scan, the generation check throws if the captures changed
 * meanwhile, and that message ends up in errorState. A non-empty extraction is handed to
 * saveExtraction together with nearly every state. busyState is cleared in every outcome once the
 * coroutine ends.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MedicalDocumentUiMedicalDocumentPanelClosure5x1(
    private val patientKey: String,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val analysisPatientKeyState: MutableState<String>,
    private val captureGenerationState: MutableState<Int>,
    private val capturePathsState: MutableState<List<String>>,
    private val context: Context,
    private val progressState: MutableState<String>,
    private val extractionState: MutableState<MedicalDocumentExtraction?>,
    private val reviewedState: MutableState<List<MedicalDocumentEntry>>,
    private val sourcePagesState: MutableState<List<Set<Int>>>,
    private val layoutKeysState: MutableState<List<String>>,
    private val selectedState: MutableState<Set<Int>>,
    private val storeSource: suspend (File) -> Pair<PhotoItem, String>,
    private val currentBilanState: State<BilanData>,
    private val currentOnChangeState: State<(BilanData) -> Unit>,
    private val learningEnabledState: MutableState<Boolean>,
    private val pendingLearningState: MutableState<Map<Int, Pair<String, MedicalDocumentCategory>>>,
    private val pendingCameraPathState: MutableState<String?>,
    private val previewPageState: MutableState<Int>,
    private val expandedCategoryIndexState: MutableState<Int?>,
    private val showPendingState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Runs on the caller's thread up to scope.launch, so busy, error and patient-key updates are
     * visible before any scanning starts.
     */
    override fun invoke() {
        busyState.value = true
        errorState.value = ""
        analysisPatientKeyState.value = patientKey
        // Snapshot compared after the scan, e.g. captured 3 and the state now 4 makes check throw
        // and no state below gets written.
        val generation = captureGenerationState.value
        // Paths are read once here, so pages added while the coroutine runs are not part of this
        // batch.
        val paths = capturePathsState.value.toList()
        scope.launch {
            try {
                val files = paths.map { path -> File(path) }
                // The progress callback receives the current page and the total, e.g. 2 and 5 give
                // "Analyse de la page 2 / 5…".
                val batch = scanMedicalDocumentBatchLocally(
                    context,
                    files,
                    { current: Int, total: Int ->
                        progressState.value = "Analyse de la page $current / $total…"
                    }
                )
                // Drop the result when the patient record changed while the scan was running.
                check(captureGenerationState.value == generation) {
                    "Le dossier patient a changé. Recommencez le scan."
                }
                // These states are always assigned from the same batch, keeping items, source
                // pages and layout keys aligned for later reads.
                val extraction = batch.extraction
                extractionState.value = extraction
                reviewedState.value = extraction.items
                sourcePagesState.value = batch.sourcePages
                layoutKeysState.value = batch.layoutKeys
                selectedState.value = automaticMedicalDocumentSelection(extraction)
                // An empty extraction is shown but not saved; finally still clears busy.
                if (extraction.items.isEmpty()) return@launch
                // Runs inside the try, so any exception it throws is reported through errorState
                // like a scan failure.
                saveExtraction(
                    context,
                    captureGenerationState,
                    capturePathsState,
                    extractionState,
                    progressState,
                    storeSource,
                    currentBilanState,
                    analysisPatientKeyState,
                    selectedState,
                    reviewedState,
                    sourcePagesState,
                    layoutKeysState,
                    errorState,
                    currentOnChangeState,
                    learningEnabledState,
                    pendingLearningState,
                    pendingCameraPathState,
                    previewPageState,
                    expandedCategoryIndexState,
                    showPendingState,
                    busyState
                )
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine actually stops instead of surfacing as
                // an error message; finally still runs.
                throw error
            } catch (error: Exception) {
                // The message from check, or any other failure, is shown as is, with a fixed
                // fallback when it is null.
                errorState.value = error.message ?: "Analyse indisponible. Aucun élément n'a été ajouté."
            } finally {
                // Also runs after the early return and after rethrown cancellation, so the panel
                // never stays busy.
                busyState.value = false
            }
        }
    }
}
