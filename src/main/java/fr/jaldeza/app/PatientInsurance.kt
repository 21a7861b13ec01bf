/*
 * Reads a health insurance card from a photo and proposes its numbers for the patient report.
 * PatientInsuranceCapture shows one capture button per card slot. captureInsuranceCard checks busy
 * state, mission and camera permission, then starts the camera into a cache file. The camera
 * result attaches the photo, then readInsuranceCard runs ML Kit text recognition and
 * insuranceAdministrationFromSources extracts NIR, AMC and insurer name. A review dialog lets the
 * user confirm, and withInsuranceAdministration writes the values only if the mission is unchanged
 * and the report is not closed. busy, pendingPath, pendingMission, category and status are state
 * shared between the button handler and the camera callback.
 */
package fr.jaldeza.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.util.UUID

// An AMC number is kept as its digits only; blank stays blank.
fun normalizeOptionalAmc(value: String): String = value.filter(Char::isDigit)

/**
 * Collapses whitespace runs, strips spaces, hyphens, colons, equals signs and bars from both ends,
 * and keeps at most 80 characters. For example " = Mutuelle  Générale | " becomes "Mutuelle
 * Générale".
 */
fun cleanMutuelleName(value: String): String = value.replace(Regex("\\s+"), " ").trim(' ', '-', ':', '=', '|').take(80)

/** Reads the texts recognised on the card: NIR, AMC (also when only labelled "AMC") and the insurer's name. */
fun insuranceAdministrationFromSources(texts: List<String>): InsuranceReadOutcome {
    // Joining with newlines lets the regexes below scan every recognised block at once.
    val text = texts.joinToString("\n")
    val administration = bulletinAdministrationFromText(text)
    // Matches the word AMC, an optional "N°"/"No", an optional ":" or "=", then at least eight
    // characters of digits, spaces, dots or hyphens that start and end with a digit. For example
    // "AMC N° : 12 345 678" captures "12 345 678", which normalizes to "12345678". Duplicates are
    // dropped after normalizing.
    val labelledAmcs = Regex("(?i)\\bAMC\\b\\s*(?:N[°ºo.]?\\s*)?[:=]?\\s*([0-9][0-9 .-]{6,}[0-9])").findAll(text)
        .map(PatientInsuranceCaptureInsuranceAdministrationFromSourcesLabelledAmcsClosure1x1).filter(PatientInsuranceCaptureInsuranceAdministrationFromSourcesLabelledAmcsClosure1x2)
        .map(::normalizeOptionalAmc).distinct().toList()
    return InsuranceReadOutcome(
        administration.copy(amc = administration.amc.ifBlank { labelledAmcs.singleOrNull().orEmpty() }),
        readable = text.any(Char::isLetterOrDigit),
        codeDetected = administration.amc.isNotBlank() || labelledAmcs.isNotEmpty(),
        interAmcDetected = Regex("(?i)INTER[ -]?AMC").containsMatchIn(text)
    )
}

/**
 * Order matters: unreadable text wins, then an outcome equal to an empty BulletinAdministration,
 * then an inter-AMC card with no code.
 */
fun insuranceReadStatus(outcome: InsuranceReadOutcome): String = when {
    !outcome.readable -> "Carte illisible : reprenez la photo ou saisissez les informations."
    outcome.administration == BulletinAdministration() -> "Aucune information d'assurance reconnue : vérifiez la photo."
    outcome.interAmcDetected && !outcome.codeDetected -> "Carte inter-AMC : numéro AMC à saisir."
    else -> "Informations lues : comparez-les avec la carte avant de valider."
}

/**
 * The NIR is reduced to digits before formatting, and the AMC and insurer name are copied as
 * confirmed.
 */
fun withInsuranceAdministration(bilan: BilanData, administration: BulletinAdministration): BilanData = bilan.copy(
    numeroSecuriteSociale = formatSocialSecurityNumber(administration.nir.socialSecurityNumberDigits()),
    numeroAmc = administration.amc,
    nomMutuelle = administration.mutuelle
)

// ML Kit recognises the text of the photo (the photo stays in the report, encrypted); a recogniser that cannot start is a failed read.
fun readInsuranceCard(context: Context, photo: PhotoItem, result: (InsuranceReadOutcome) -> Unit) {
    // If the client cannot be created, the callback receives an empty outcome and the function
    // returns immediately.
    val recognizer = runCatching { TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS) }.getOrElse { return result(InsuranceReadOutcome()) }
    try {
        // The bitmap is decoded at up to 2048 with no rotation, and the photo's rotation is passed
        // to ML Kit instead. A null decode throws at !! and ends up in the catch below as a failed
        // read.
        recognizer.process(InputImage.fromBitmap(decodePhotoBitmap(context, photo.path, 2048, 0)!!, photo.rotationDegrees))
            .addOnSuccessListener { result(insuranceAdministrationFromSources(listOf(it.text))) }
            .addOnFailureListener { result(InsuranceReadOutcome()) }
            .addOnCompleteListener { recognizer.close() }
    } catch (e: Exception) {
        recognizer.close()
        result(InsuranceReadOutcome())
    }
}

internal fun captureInsuranceCard(
    busy: MutableState<Boolean>, pendingPath: MutableState<String>, latest: State<BilanData>, context: Context,
    camera: ManagedActivityResultLauncher<Uri, Boolean>, permission: ManagedActivityResultLauncher<String, Boolean>,
    pendingMission: MutableState<String>, category: MutableState<String>, status: MutableState<String?>, slot: String
) {
    // Ignores taps while a card read is in progress.
    if (busy.value) return
    // Without a mission id, only a status message is set and nothing else changes.
    val mission = latest.value.missionTrackingId ?: return run { status.value = "Validez d'abord la mission." }
    // The slot is stored before the permission check, so it is already set when the camera result
    // arrives.
    category.value = slot
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        permission.launch(Manifest.permission.CAMERA)
        return
    }
    // A unique name under cache/scans keeps captures from overwriting each other.
    val file = File(context.cacheDir, "scans/${UUID.randomUUID()}.jpg").apply { parentFile?.mkdirs() }
    pendingPath.value = file.path
    // The mission at capture time is kept so late results can be matched against the mission then
    // current.
    pendingMission.value = mission
    status.value = null
    runCatching { camera.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)) }
        .onFailure { status.value = "Appareil photo indisponible." }
}

@Composable
fun PatientInsuranceCapture(bilan: BilanData, onChange: (BilanData) -> Unit) {
    val context = LocalContext.current
    // Callbacks that outlive a recomposition read the current report through latest rather than
    // the captured parameter.
    val latest = rememberUpdatedState(bilan)
    val busy = remember { mutableStateOf(false) }
    val pendingPath = remember(calculation = PatientInsuranceCapturePatientInsuranceCapturePendingPathClosure2)
    val pendingMission = remember(calculation = PatientInsuranceCapturePatientInsuranceCapturePendingMissionClosure2)
    val category = remember(calculation = PatientInsuranceCapturePatientInsuranceCaptureCategoryClosure2)
    val status = remember { mutableStateOf<String?>(null) }
    val review = remember { mutableStateOf<Pair<String, BulletinAdministration>?>(null) }
    val preview = remember { mutableStateOf<PhotoItem?>(null) }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val file = File(pendingPath.value)
        // A cancelled or missing capture deletes the file and stops there.
        if (!taken || !file.exists()) { file.delete(); status.value = "Photo annulée."; return@rememberLauncherForActivityResult }
        val kept = attachCapturedPhoto(context, latest.value, file, category.value) ?: return@rememberLauncherForActivityResult run { status.value = "Photo non enregistrée. Reprenez la photo." }
        // The photo is saved only if the mission has not changed, but the card read below still
        // runs.
        if (latest.value.missionTrackingId == pendingMission.value) onChange(kept)
        busy.value = true
        status.value = "Lecture de la carte…"
        // Reads the last photo of the updated report. The shown closure gets the capture's mission
        // and the shared states to report the outcome.
        readInsuranceCard(context, kept.photos.last(), PatientInsuranceCapturePatientInsuranceCaptureCameraClosure1x7(pendingMission.value, busy, latest, review, status))
    }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> status.value = if (granted) "Autorisation accordée : relancez la photo." else "Appareil photo non autorisé." }
    Column(Modifier.fillMaxWidth()) {
        listOf("Carte Vitale / attestation", "Carte de mutuelle").forEach { slot ->
            val photo = bilan.photos.lastOrNull { it.category == slot }
            // Both capture buttons are disabled while busy.
            OutlinedButton(PatientInsuranceCapturePatientInsuranceCaptureClosure1x1x1x1(slot, busy, pendingPath, latest, context, camera, permission, pendingMission, category, status), Modifier.fillMaxWidth(), enabled = !busy.value) {
                PatientInsuranceCapturePatientInsuranceCaptureClosure1x1x1x2(photo, slot)(this)
            }
            if (photo != null) OutlinedButton(PatientInsuranceCapturePatientInsuranceCaptureClosure1x1x1x3(photo, preview), Modifier.fillMaxWidth()) {
                PatientInsuranceCapturePatientInsuranceCaptureClosure1x1x1x4(slot)(this)
            }
        }
        status.value?.let { Text(it, color = uiText, fontSize = 12.sp) }
    }
    preview.value?.let { photo ->
        Dialog(PatientInsuranceCapturePatientInsuranceCaptureClosure3x2x1x1(preview)) {
            val bitmap = rememberPhotoPreviewBitmap(context, photo.path, 2048, photo.rotationDegrees)
            if (bitmap != null) Image(bitmap.asImageBitmap(), photo.category, Modifier.fillMaxWidth().background(uiPanel))
            else Text("Aperçu indisponible.", color = uiMuted)
        }
    }
    review.value?.let { (mission, detected) ->
        val current = BulletinAdministration(bilan.numeroSecuriteSociale.socialSecurityNumberDigits(), bilan.numeroAmc, bilan.nomMutuelle)
        BulletinAdministrationDialog(current, detected, { review.value = null }, { confirmed ->
            review.value = null
            // Confirmed values are applied only if the mission still matches and the report is not
            // closed; otherwise they are dropped without a message.
            if (latest.value.missionTrackingId.orEmpty() == mission && !latest.value.bilanCloture) onChange(withInsuranceAdministration(latest.value, confirmed))
        })
    }
}
