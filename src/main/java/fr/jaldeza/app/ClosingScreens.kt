/*
 * Compose screens that close a bilan: a review of the report, a factual summary for the SAMU, the
 * crew signature and the export. Each public screen passes composer and changed to
 * compiledFormScreen and draws a FormScreen whose forward action leads from SYNTHÈSE to SIGNATURE
 * to EXPORT. The signature is held in local state, seeded from bilan.signatureDraft, and written
 * back through onChange after each stroke or clear. The export screen runs the send and the PDF
 * check on background threads, reports back through context.updateUi, and blocks repeat actions
 * with operationInProgress.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.concurrent.thread

/** Messages de préparation, chacun menant à l'écran où le corriger. */
@Composable
private fun ReadinessList(readiness: BilanReadiness, onNavigate: (String) -> Unit) {
    (readiness.closureErrors.map { it to uiRed } + readiness.warnings.map { it to uiOrange }).forEach { (message, color) ->
        Text(message, color = color, fontWeight = FontWeight.Bold)
        // Closure errors come first in red, then warnings in orange, and each message gets its own
        // button built from that message and onNavigate.
        TextButton(onClick = ReadinessNavigation(onNavigate, message)) { Text("CORRIGER") }
    }
}

@Composable
private fun ReportRows(bilan: BilanData) {
    // bilanReportSections gives pairs of a section title and its label/value rows; each section
    // prints as a blue title followed by one "label : value" line per row.
    bilanReportSections(bilan).forEach { (title, rows) ->
        Text(title, color = uiBlue, fontWeight = FontWeight.Bold)
        rows.forEach { (label, value) -> Text("$label : $value", color = uiText) }
    }
}

/**
 * The SAMU button sits above the full report, and the forward action, labelled SIGNATURE, calls
 * onNext.
 */
fun SyntheseScreen(bilan: BilanData, onBack: () -> Unit, onNext: () -> Unit, onSamuSummary: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        FormScreen("SYNTHÈSE", "Relecture du bilan avant signature", onBack, onNext, "SIGNATURE") {
            OutlinedButton(onClick = onSamuSummary, modifier = Modifier.fillMaxWidth()) { Text("SYNTHÈSE FACTUELLE SAMU", color = uiText) }
            ReportRows(bilan)
        }
    }

fun SamuFactualSummaryScreen(bilan: BilanData, onBack: () -> Unit, onNavigate: (String) -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        // onBack serves as both the back and the forward action, so the RETOUR button only
        // returns.
        FormScreen("SYNTHÈSE SAMU", "Transmission factuelle à la régulation", onBack, onBack, "RETOUR") {
            // If samuFactualSummary returns a blank string, "Bilan vide." is shown instead.
            Text(samuFactualSummary(bilan).ifBlank { "Bilan vide." }, color = uiText)
            // Only the warnings from bilanReadiness are kept, paired with an empty list, so the
            // bilan's closure errors are left out of this screen.
            ReadinessList(bilanReadiness(bilan).let { BilanReadiness(it.warnings, emptyList()) }, onNavigate)
        }
    }

fun SignatureScreen(bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) {
        FormScreen("SIGNATURE", "Signature de l'équipage", onBack, onNext, "EXPORT") {
            // The remember has no key, so strokes are read from bilan.signatureDraft only on the
            // first composition; later changes to the draft do not reseed them.
            val strokes = remember { mutableStateListOf<List<SignaturePoint>>().apply { addAll(bilan.signatureDraft) } }
            // Points of the stroke being drawn, moved into strokes when the drag ends.
            val current = remember { mutableStateListOf<SignaturePoint>() }
            // Both finished strokes and the current one are drawn by joining consecutive points
            // with round black 4-pixel lines; a stroke with a single point draws nothing, because
            // zipWithNext yields no pair.
            Canvas(
                Modifier.fillMaxWidth().height(220.dp).background(Color.White).pointerInput(Unit) {
                    // A drag start resets current to its first point, each move appends the
                    // pointer position, and the drag end commits a copy and reports the new draft.
                    detectDragGestures(
                        onDragStart = { current.clear(); current.add(SignaturePoint(it.x, it.y)) },
                        onDragEnd = {
                            // Plain lists: the toList() of a state list is Compose's persistent list, which the draft cannot serialise.
                            strokes.add(ArrayList(current))
                            current.clear()
                            onChange(bilan.copy(signatureDraft = ArrayList(strokes)))
                        },
                    ) { change, _ -> current.add(SignaturePoint(change.position.x, change.position.y)) }
                }
            ) {
                (strokes + listOf(current.toList())).forEach { stroke ->
                    stroke.zipWithNext { a, b -> drawLine(Color.Black, Offset(a.x, a.y), Offset(b.x, b.y), 4f, StrokeCap.Round) }
                }
            }
            // The label follows the local strokes, not bilan.signatureDraft.
            Text(if (strokes.isEmpty()) "Non signé" else "Signé", color = uiMuted)
            // Clearing empties the local strokes and stores an empty draft through onChange.
            OutlinedButton(onClick = { strokes.clear(); onChange(bilan.copy(signatureDraft = emptyList())) }) { Text("EFFACER", color = uiText) }
        }
    }

/**
 * The forward action sends the bilan, and a separate button checks the PDF; once bilanCloture is
 * set, the screen offers a new bilan or a reopening of the one sent.
 */
fun ExportScreen(
    context: Context,
    bilan: BilanData,
    onExport: (BilanData) -> Unit,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
    onNewBilan: () -> Unit,
    draftGeneration: Long,
    onRestoreExported: () -> Unit,
    composer: Composer,
    changed: Int,
) = compiledFormScreen(composer, changed) {
    // Both states are keyed on draftGeneration, so a new draft generation resets the status text
    // and the busy flag.
    val status = remember(draftGeneration) { mutableStateOf("") }
    val operationInProgress = remember(draftGeneration) { mutableStateOf(false) }
    val readiness = bilanReadiness(bilan)
    // send sets the busy flag, runs exportBilanToBureau on a new thread and posts results through
    // updateUi; its trailing Unit makes the lambda return Unit rather than the Thread.
    val send = {
        operationInProgress.value = true
        status.value = "Envoi en cours…"
        thread {
            // done tells whether the send succeeded, and message is the text shown to the user.
            val (done, message) = exportBilanToBureau(context, bilan)
            // The status update is queued before onExport, so the result message and the cleared
            // busy flag are posted even when the send fails.
            context.updateUi(ExportStatusUpdate(message, status, operationInProgress))
            if (done) context.updateUi { onExport(bilan.copy(bilanCloture = true)) }
        }
        Unit
    }
    // The forward action does nothing while an operation runs or once the bilan is closed.
    FormScreen("EXPORT", "Rapport PDF et envoi au Bureau", onBack, if (operationInProgress.value || bilan.bilanCloture) ({}) else send, "ENVOYER AU BUREAU") {
        ReadinessList(readiness, onNavigate)
        if (status.value.isNotBlank()) Text(status.value, color = uiText)
        // The flag is set before the thread starts, so the button is disabled at once;
        // ExportPdfCheck receives status and operationInProgress to report its outcome.
        Button(onClick = {
            operationInProgress.value = true
            thread { ExportPdfCheck(context, bilan, status, operationInProgress)() }
        }, enabled = !operationInProgress.value, modifier = Modifier.fillMaxWidth()) { Text("VÉRIFIER LE PDF") }
        if (bilan.bilanCloture) {
            Text("Bilan clôturé et transmis.", color = uiGreen, fontWeight = FontWeight.Bold)
            Button(onClick = onNewBilan, modifier = Modifier.fillMaxWidth()) { Text("NOUVEAU BILAN") }
            OutlinedButton(onClick = onRestoreExported, modifier = Modifier.fillMaxWidth()) { Text("ROUVRIR LE BILAN TRANSMIS", color = uiText) }
        }
    }
}
