/*
 * Shows and edits the day's route sheet. The sheet is loaded once into a state holder, each edit
 * goes through updateRouteSheet with a copied sheet, and the current report is merged in whenever
 * it changes. Patient documents are photographed through a camera launcher whose pending mission
 * id and file paths sit in saveable state, so they outlast recreation of the activity while the
 * camera is open; a permission launcher reruns the stored capture once access is granted.
 * Signature strokes are kept beside the sheet and cleared on archiving. Nullable states after the
 * form open the delete, recovery and document preview dialogs.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.io.File

/** La feuille de route (route "feuille_route") telle que la navigation l'appelle, sous sa forme compilée. */
fun RouteSheetScreen(context: Context, bilan: BilanData, onBack: () -> Unit, composer: Composer, changed: Int) =
    compiledFormScreen(composer, changed) { RouteSheetContent(context, bilan, onBack) }

/**
 * The suppression covers passing missionPendingDeletion, held as a state of a nullable mission, to
 * each mission card as MutableState<RouteSheetMission>.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun RouteSheetContent(context: Context, bilan: BilanData, onBack: () -> Unit) {
    // Read once when the screen enters composition; when it is null, the vehicle list and crew
    // names below are empty and both dropdowns stay hidden.
    val activeService = remember { loadActiveAmbuService(context) }
    // Loaded once; every edit replaces the value as a whole, and s further down is a snapshot read
    // again on each recomposition.
    val sheet = remember { mutableStateOf(loadRouteSheet(context)) }
    // Seeded from the sheet's saved draft through pointsToSignature, then kept apart from the
    // sheet and handed to the signature, print and send closures.
    val strokes = remember { mutableStateOf(pointsToSignature(sheet.value.signatureDraft)) }
    // An empty or blank message hides the status card.
    val status = remember { mutableStateOf("") }
    // While true, the PDF, send and archive buttons are disabled.
    val operationInProgress = remember { mutableStateOf(false) }
    // A non-null value opens the delete confirmation dialog below; every button and dismissal sets
    // it back to null.
    val missionPendingDeletion = remember { mutableStateOf<RouteSheetMission?>(null) }
    // Starts as an empty InvoiceAnnexData and is shared by all mission cards, not reset per
    // mission.
    val annexDraft = remember { mutableStateOf(InvoiceAnnexData()) }
    // A non-null item opens the full-size document preview dialog.
    val routeDocumentPreview = remember { mutableStateOf<PhotoItem?>(null) }
    // The recovery dialog needs both this flag and a non-null candidate, so closing it only clears
    // the flag.
    val showRouteRecovery = remember { mutableStateOf(false) }
    val recoveryCandidate = remember { mutableStateOf<RouteSheetData?>(null) }
    // These three survive recreation while the camera app is in front; an empty id and null paths
    // mean no capture is pending.
    val pendingDocumentMissionId = rememberSaveable { mutableStateOf("") }
    val pendingDocumentCapturePath = rememberSaveable { mutableStateOf<String?>(null) }
    val pendingDocumentDestinationPath = rememberSaveable { mutableStateOf<String?>(null) }
    // Holds at most one vehicle, the active service's, and only when its display name is not
    // blank.
    val vehicleDirectory = listOfNotNull(activeService?.vehicule).filter { it.displayName().isNotBlank() }
    // Crew display names with blanks dropped; no active service gives an empty list.
    val crewNames = activeService?.equipage.orEmpty().map { it.routeSheetDisplayName() }.filter { it.isNotBlank() }

    // The current report's mission joins the sheet (once), or brings its transport and times up to date.
    LaunchedEffect(bilan) {
        // Writing only when the merged sheet differs means a report that is already in sync does
        // not rewrite the sheet.
        val synced = routeSheetWithBilan(sheet.value, bilan, activeService)
        if (synced != sheet.value) updateRouteSheet(context, sheet, status, synced)
    }
    // The pending values are read, then cleared before any check, so no return path leaves a stale
    // capture pending.
    val routeDocumentCamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val capture = pendingDocumentCapturePath.value?.let(::File)
        // Missing paths end the callback without touching any file.
        val destination = pendingDocumentDestinationPath.value?.let(::File)
        val missionId = pendingDocumentMissionId.value
        pendingDocumentMissionId.value = ""
        pendingDocumentCapturePath.value = null
        pendingDocumentDestinationPath.value = null
        if (capture == null || destination == null) return@rememberLauncherForActivityResult
        // The orientation is read only from a photo that was actually taken; otherwise 0 is
        // stored.
        val rotation = if (taken) medicalDocumentRotation(capture.absolutePath) else 0
        // The document is added only when the photo exists, is non-empty and was copied to the
        // destination; the mission id is the local copy taken before clearing.
        if (taken && capture.length() > 0L && copyToEncryptedStorage(context, capture, destination)) {
            updateMission(sheet, context, status, missionId) {
                // The new item points at the encrypted destination, not at the temporary capture,
                // which is deleted below.
                it.copy(documentsPatient = it.documentsPatient.orEmpty() + PhotoItem("Document patient", destination.absolutePath, currentDateTime(), rotation))
            }
            status.value = "Document ajouté à la mission."
        } else if (taken) status.value = "Document non enregistré. Reprenez la photo."
        // Past the null check, the temporary capture is deleted on success, failure and cancel
        // alike.
        capture.delete()
    }
    // Holds the capture action of the mission whose id is pending, so a permission grant can
    // restart that mission's capture.
    val retakeDocument = remember { mutableStateOf<(() -> Unit)?>(null) }
    // A refusal clears the pending mission id, so no card stores a retake action on the next
    // composition.
    val routeDocumentPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) retakeDocument.value?.invoke()
        else {
            pendingDocumentMissionId.value = ""
            status.value = "Autorisez l'appareil photo pour photographier un document."
        }
    }
    // Read once per recomposition; handlers read sheet.value instead, so they see the latest
    // sheet.
    val s = sheet.value

    // The subtitle adds " — " and the slot only when creneauService is set: date D with slot S
    // gives "Service du D — S", and a null slot gives "Service du D". Back and finish both call
    // onBack.
    FormScreen("FEUILLE DE ROUTE", "Service du ${s.date}${s.creneauService?.let { " — $it" }.orEmpty()}", onBack, onBack, "TERMINÉ") {
        if (vehicleDirectory.isNotEmpty()) {
            // The current value shown is the sheet's free-text vehicle, which may not match any
            // name in the list.
            ServiceStringDropdown("Véhicule du service", s.vehicule, vehicleDirectory.map { it.displayName() }, MainActivityRouteSheetScreenClosure3x2(vehicleDirectory, sheet, context, status))
        }
        // Each of the three fields has weight 1f, so they share the row in equal thirds.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("Véhicule", s.vehicule, MainActivityRouteSheetScreenClosure3x3x1(sheet, context, status), Modifier.weight(1f))
            Field("Conducteur", s.driver, MainActivityRouteSheetScreenClosure3x3x2(sheet, context, status), Modifier.weight(1f))
            Field("Équipier", s.nurse, MainActivityRouteSheetScreenClosure3x3x3(sheet, context, status), Modifier.weight(1f))
        }
        if (crewNames.isNotEmpty()) {
            // The current value passed is empty, so no crew member appears selected.
            ServiceStringDropdown("Ajouter un membre de l'équipage", "", crewNames, MainActivityRouteSheetScreenClosure3x5(sheet, context, status))
        }
        Field("Équipage", s.equipage, MainActivityRouteSheetScreenClosure3x6(sheet, context, status))
        Field("Départ", s.origin, MainActivityRouteSheetScreenClosure3x7(sheet, context, status))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("Destination", s.destination, MainActivityRouteSheetScreenClosure3x8x1(sheet, context, status), Modifier.weight(1f))
            Field("Observations", s.observations, MainActivityRouteSheetScreenClosure3x8x2(sheet, context, status), Modifier.weight(1f))
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("Mission", s.mission, MainActivityRouteSheetScreenClosure3x9x1(sheet, context, status), Modifier.weight(1f))
            Field("Patient", s.patient, MainActivityRouteSheetScreenClosure3x9x2(sheet, context, status), Modifier.weight(1f))
        }
        // The heading counts every mission on the sheet, including ones without a dossier or
        // patient.
        Text("MISSIONS — ${s.missions.size}", color = uiText, fontWeight = FontWeight.Bold)
        s.missions.forEachIndexed { index, mission ->
            val capture = MainActivityRouteSheetScreenClosure3x16x1x1x13(
                mission, context, routeDocumentCamera, routeDocumentPermission,
                pendingDocumentMissionId, pendingDocumentCapturePath, pendingDocumentDestinationPath, status,
            )
            // Runs during composition: when this mission's id is pending, its capture action
            // replaces the stored one; if no mission matches, the previous action stays.
            if (pendingDocumentMissionId.value == mission.id) retakeDocument.value = capture
            Card(Modifier.fillMaxWidth()) {
                // The card content is built as a closure and then called with the card's column
                // scope.
                MainActivityRouteSheetScreenClosure3x16x1(
                    mission, index, false, context, bilan, sheet, annexDraft,
                    missionPendingDeletion as MutableState<RouteSheetMission>, status, pendingDocumentMissionId,
                    routeDocumentCamera, routeDocumentPermission,
                    pendingDocumentCapturePath, pendingDocumentDestinationPath, routeDocumentPreview,
                )(this)
            }
        }
        // Receives context, sheet and status, like the field handlers.
        OutlinedButton(onClick = MainActivityRouteSheetScreenClosure3x17(context, sheet, status), modifier = Modifier.fillMaxWidth()) { Text("AJOUTER UNE MISSION") }
        Field("Note", s.note, MainActivityRouteSheetScreenClosure3x18(sheet, context, status), minLines = 2)
        // The only field handled inline: it copies the sheet with the new signataire.
        Field("Signataire", s.signataire, { updateRouteSheet(context, sheet, status, sheet.value.copy(signataire = it)) })
        RouteSignaturePad(strokes.value, MainActivityRouteSheetScreenClosure3x19(strokes, sheet, context, status))
        // The message card shows only for non-blank text.
        if (status.value.isNotBlank()) Card(Modifier.fillMaxWidth()) { MainActivityRouteSheetScreenClosure3x20(status)(this) }
        // Both action buttons share operationInProgress and strokes, so the drawn signature goes
        // with the sheet.
        Button(
            onClick = MainActivityRouteSheetScreenClosure3x21(operationInProgress, status, sheet, strokes, context, this),
            modifier = Modifier.fillMaxWidth(),
            enabled = !operationInProgress.value,
        ) { Text("IMPRIMER / PARTAGER LE PDF") }
        Button(
            onClick = MainActivityRouteSheetScreenClosure3x22(operationInProgress, status, sheet, strokes, context, this),
            modifier = Modifier.fillMaxWidth(),
            enabled = !operationInProgress.value,
        ) { Text("ENVOYER AU BUREAU") }
        // Offers the first sheet that loadArchivedRouteSheets returns; an empty result only sets a
        // status message and opens no dialog.
        OutlinedButton(onClick = {
            recoveryCandidate.value = loadArchivedRouteSheets(context).firstOrNull()
            if (recoveryCandidate.value == null) status.value = "Aucune feuille archivée sur cette tablette." else showRouteRecovery.value = true
        }, modifier = Modifier.fillMaxWidth()) { Text("RÉCUPÉRER LA DERNIÈRE FEUILLE ARCHIVÉE") }
        // On failure, neither the sheet nor the strokes change and only the message is set.
        OutlinedButton(onClick = {
            val archived = sheet.value
            if (archiveRouteSheet(context, archived)) {
                // Cleared first so the new sheet does not show the archived signature.
                strokes.value = emptyList()
                // The archived missions taken from a report are not brought back on the new sheet.
                updateRouteSheet(context, sheet, status, loadRouteSheet(context).copy(excludedMissionKeys = archived.missions.mapNotNull { it.sourceKey }.toSet()))
                status.value = "Feuille archivée : nouvelle feuille de route."
            } else status.value = "Archivage impossible : la feuille reste en cours."
        }, modifier = Modifier.fillMaxWidth(), enabled = !operationInProgress.value) { Text("ARCHIVER ET COMMENCER UNE NOUVELLE FEUILLE") }
    }

    // The text joins the non-blank dossier number and patient with " — ": a blank dossier with
    // patient P shows just P, and two blanks show "Mission sans dossier".
    missionPendingDeletion.value?.let { mission ->
        AlertDialog(
            onDismissRequest = { missionPendingDeletion.value = null },
            title = { Text("Supprimer la mission ?") },
            text = { Text(listOf(mission.numeroDossier, mission.patient).filter { it.isNotBlank() }.joinToString(" — ").ifBlank { "Mission sans dossier" }) },
            confirmButton = {
                TextButton(onClick = {
                    updateRouteSheet(context, sheet, status, routeSheetWithoutMission(sheet.value, mission))
                    missionPendingDeletion.value = null
                }) { Text("SUPPRIMER") }
            },
            dismissButton = { TextButton(onClick = { missionPendingDeletion.value = null }) { Text("ANNULER") } },
        )
    }
    // Dismissing and cancelling share one closure built from showRouteRecovery, and the candidate
    // stays set until the next recovery tap.
    recoveryCandidate.value?.takeIf { showRouteRecovery.value }?.let { candidate ->
        AlertDialog(
            onDismissRequest = MainActivityRouteSheetScreenClosure6x1x1(showRouteRecovery),
            title = { Text("Récupérer la feuille du ${candidate.date} ?") },
            text = { Text("${candidate.missions.size} mission(s). La feuille en cours sera archivée.") },
            confirmButton = {
                TextButton(onClick = MainActivityRouteSheetScreenClosure7x1x1x1(context, candidate, sheet, strokes, status, showRouteRecovery)) { Text("RÉCUPÉRER") }
            },
            dismissButton = { TextButton(onClick = MainActivityRouteSheetScreenClosure6x1x1(showRouteRecovery)) { Text("ANNULER") } },
        )
    }
    // Tapping outside or on close clears the item and ends the dialog.
    routeDocumentPreview.value?.let { item ->
        Dialog(onDismissRequest = { routeDocumentPreview.value = null }) {
            Column(Modifier.background(uiPanel).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The stored rotation is passed along; 2048 is handed to
                // rememberPhotoPreviewBitmap as given.
                val bitmap = rememberPhotoPreviewBitmap(context, item.path, 2048, item.rotationDegrees)
                // A null bitmap shows a text notice instead of the image.
                if (bitmap != null) Image(bitmap.asImageBitmap(), item.category, Modifier.fillMaxWidth())
                else Text("Aperçu indisponible.", color = uiMuted)
                Text("${item.category} — ${item.dateTime}", color = uiText)
                TextButton(onClick = { routeDocumentPreview.value = null }) { Text("FERMER") }
            }
        }
    }
}

/** Signature au doigt : chaque trait terminé est rendu à [onChange] avec les précédents. */
@Composable
private fun RouteSignaturePad(strokes: List<List<Offset>>, onChange: (List<List<Offset>>) -> Unit) {
    // Holds only the stroke in progress; finished strokes come from the caller.
    val drawing = remember { mutableStateOf<List<Offset>>(emptyList()) }
    // pointerInput(Unit) never restarts, so the gesture lambdas read these holders to see the
    // newest strokes and callback rather than the first ones.
    val latestStrokes = rememberUpdatedState(strokes)
    val latestChange = rememberUpdatedState(onChange)
    Text("SIGNATURE", color = uiText, fontWeight = FontWeight.Bold)
    Canvas(
        Modifier.fillMaxWidth().height(160.dp).background(Color.White).pointerInput(Unit) {
            // A drag opens a stroke at its start point, adds each moved position, and on release
            // reports all earlier strokes plus this one before clearing the draft.
            detectDragGestures(
                onDragStart = { drawing.value = listOf(it) },
                onDrag = { change, _ -> drawing.value = drawing.value + change.position },
                onDragEnd = {
                    latestChange.value(latestStrokes.value + listOf(drawing.value))
                    drawing.value = emptyList()
                },
            )
        }
    ) {
        (strokes + listOf(drawing.value)).forEach { stroke ->
            stroke.zipWithNext { a, b -> drawLine(Color.Black, a, b, 4f, StrokeCap.Round) }
        }
    }
    // Clears through the caller only; a stroke in progress is not touched.
    TextButton(onClick = { onChange(emptyList()) }) { Text("EFFACER LA SIGNATURE") }
}
