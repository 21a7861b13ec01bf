/*
 * Runs the bilan's photo and ECG step: it takes camera photos, stores each one encrypted beside
 * the report and lists the attachments six to a page with an editable date and a full-size
 * preview. A photo goes from the permission check through the camera launcher to
 * attachCapturedPhoto. The camera callback finds the shot through a path kept in saveable state,
 * and the new bilan goes out through onChange. Remembered flags drive the preview dialog, the ECG
 * FTP password dialog and the PC-ECG500 settings dialog. The ECG card, built from that shared
 * state, can open the two ECG dialogs and start the receiver service.
 */
package fr.jaldeza.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import java.io.File
import java.util.UUID

/**
 * Page size for the attachment list. The page count and the slice shown both derive from it.
 */
private const val PHOTOS_PER_PAGE = 6

/** Photos et ECG du bilan (route "photos"), appelé sous forme compilée par la navigation. */
fun PhotosScreen(
    context: Context,
    bilan: BilanData,
    onChange: (BilanData) -> Unit,
    onBack: () -> Unit,
    onNext: () -> Unit,
    composer: Composer,
    changed: Int
) {
    // A new instance each call: its captured bilan differs, so the group is not skipped.
    compiledFormScreen(composer, changed) { PhotosContent(context, bilan, onChange, onBack, onNext) }
}

/**
 * Returns a copy in which only the photo at index gets the new date; an index outside the list
 * leaves every photo as it was.
 */
fun replacePhotoDateTime(bilan: BilanData, index: Int, newValue: String): BilanData =
    bilan.copy(photos = bilan.photos.mapIndexed { i, photo -> if (i == index) photo.copy(dateTime = newValue) else photo })

/** Joint au bilan la photo prise par l'appareil : chiffrée dans le stockage local, la copie en clair est effacée. */
internal fun attachCapturedPhoto(context: Context, bilan: BilanData, capture: File, category: String = "Photo"): BilanData? {
    // Each capture gets a fresh random name under filesDir/photos, so two photos never share a
    // file; mkdirs creates the folder the first time.
    val stored = File(File(context.filesDir, "photos").apply { mkdirs() }, "${UUID.randomUUID()}.jpg.amb")
    // The rotation is read from the plain capture here because the capture is deleted two lines
    // below.
    val rotation = medicalDocumentRotation(capture.absolutePath)
    // An empty capture skips the copy altogether, and a copy that fails also counts as not kept.
    val kept = capture.length() > 0L && copyToEncryptedStorage(context, capture, stored)
    // The plain capture is deleted whether or not the encrypted copy worked, so only the encrypted
    // file stays on the tablet.
    capture.delete()
    // Null tells the camera callback to show the retake message instead of calling onChange.
    if (!kept) return null
    // The photo is appended with the date and time of attachment and the rotation read before
    // deletion.
    return bilan.copy(photos = bilan.photos + PhotoItem(category, stored.absolutePath, currentDateTime(), rotation))
}

/**
 * Holds all the screen's state. The ECG dialogs are drawn outside FormScreen, as siblings of the
 * form rather than inside it.
 */
@Composable
private fun PhotosContent(context: Context, bilan: BilanData, onChange: (BilanData) -> Unit, onBack: () -> Unit, onNext: () -> Unit) {
    // The camera result and the password confirm run after later recompositions, so they read
    // latest.value; the bilan captured at first composition could undo edits made since.
    val latest = rememberUpdatedState(bilan)
    // Computed once: true only when the bilan has an ECG reception code and the receiver service
    // reports itself active for that code.
    val ecgReceiverActive = remember { mutableStateOf(bilan.ecgReceptionId?.let { EcgSftpReceiverService.isActiveFor(context, it) } == true) }
    // Read once from secure preferences, with an empty string when no password has been saved yet.
    val configuredFtpPassword = remember { mutableStateOf(securePrefs(context).getString(ECG_FTP_PASSWORD_KEY, null).orEmpty()) }
    val ftpPasswordDraft = remember { mutableStateOf("") }
    val showEcgPasswordConfig = remember { mutableStateOf(false) }
    val showEcgSettings = remember { mutableStateOf(false) }
    val ecgImportInProgress = remember { mutableStateOf(false) }
    val photoPage = remember { mutableIntStateOf(0) }
    val photoToPreview = remember { mutableStateOf<PhotoItem?>(null) }
    // Saveable because the activity can be recreated while the camera app is in front; a plain
    // remember would lose the path, and the callback would then return without attaching.
    val pendingCapture = rememberSaveable { mutableStateOf<String?>(null) }

    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val capture = pendingCapture.value?.let(::File) ?: return@rememberLauncherForActivityResult
        // Cleared before the file is handled, so a second result for the same launch finds no path
        // and attaches nothing.
        pendingCapture.value = null
        // A cancelled shot deletes its empty capture and yields null; because taken is false, no
        // error message follows.
        val updated = if (taken) attachCapturedPhoto(context, latest.value, capture) else null.also { capture.delete() }
        // The message appears only when a shot was taken but could not be stored.
        if (updated != null) onChange(updated)
        else if (taken) Toast.makeText(context, "Photo non enregistrée. Reprenez la photo.", Toast.LENGTH_LONG).show()
    }
    // The capture path is saved before the launch so the result callback can find the file, even
    // after a recreation.
    val takePhoto = {
        val (capture, uri) = newCaptureUri(context)
        pendingCapture.value = capture.absolutePath
        camera.launch(uri)
    }
    // After the user's answer, a granted permission goes straight on to the camera; a refusal only
    // shows a message.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takePhoto() else Toast.makeText(context, "Autorisez l'appareil photo pour photographier.", Toast.LENGTH_LONG).show()
    }

    FormScreen("PHOTOS / ECG", "Photos du bilan et ECG reçu du PC-ECG500", onBack, onNext, "SUIVANT") {
        // When the permission is already granted the camera opens at once, without asking again.
        Button(onClick = {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) takePhoto()
            else permission.launch(Manifest.permission.CAMERA)
        }, modifier = Modifier.fillMaxWidth()) { Text("📷 PRENDRE UNE PHOTO", fontWeight = FontWeight.Bold) }
        if (bilan.photos.isEmpty()) Text("Aucune photo ni ECG joint à ce bilan.", color = uiMuted)
        // Rounds up and never drops below one page, e.g. 0 photos give 1 page, 6 give 1 and 7 give
        // (7 + 5) / 6 = 2.
        val pageCount = maxOf(1, (bilan.photos.size + PHOTOS_PER_PAGE - 1) / PHOTOS_PER_PAGE)
        // The stored page can point past the end once photos are fewer, e.g. page 1 with 6 photos
        // left; it is clamped to 0 here without changing the stored value.
        val safePage = photoPage.intValue.coerceIn(0, pageCount - 1)
        // withIndex comes before drop so each index is the photo's place in the whole list, e.g.
        // page 1 shows indexes 6 to 11, which the date field needs.
        bilan.photos.withIndex().drop(safePage * PHOTOS_PER_PAGE).take(PHOTOS_PER_PAGE).forEach { (index, photo) ->
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Small decode for the card; its null result triggers the text fallback below.
                    val thumbnail = rememberPhotoPreviewBitmap(context, photo.path, 256, photo.rotationDegrees)
                    Box(
                        Modifier.size(96.dp).background(uiPanelRaised).clickable(onClick = MainActivityPhotosScreenClosure8x13x1(photo, photoToPreview)),
                        contentAlignment = Alignment.Center
                    ) {
                        // When there is no bitmap, an ECG entry reads "PDF" and any other entry
                        // shows a dash.
                        if (thumbnail != null) Image(thumbnail.asImageBitmap(), photo.category, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        else Text(if (photo.category == "ECG") "PDF" else "—", color = uiMuted)
                    }
                    Column(Modifier.weight(1f)) {
                        Text(photo.category, fontWeight = FontWeight.Bold)
                        // The index passed here is the whole-list index from the withIndex above,
                        // not the position on the page.
                        Field("Date et heure", photo.dateTime, MainActivityPhotosScreenClosure8x13x2x1x1x1(onChange, bilan, index))
                    }
                }
            }
        }
        // The pager row appears only when there is more than one page.
        if (pageCount > 1) Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The handler gets the clamped page, not the raw stored one; the back button is
            // disabled on the first page and the next button on the last.
            OutlinedButton(onClick = MainActivityPhotosScreenClosure8x12x1x1(safePage, photoPage), enabled = safePage > 0) { Text("◀") }
            Text("Page ${safePage + 1} / $pageCount", Modifier.weight(1f))
            OutlinedButton(onClick = MainActivityPhotosScreenClosure8x12x2x1(safePage, photoPage), enabled = safePage < pageCount - 1) { Text("▶") }
        }
        val ecgCard = MainActivityPhotosScreenClosure8x11(bilan, context, ecgReceiverActive, onChange, configuredFtpPassword, ftpPasswordDraft, showEcgPasswordConfig, showEcgSettings, ecgImportInProgress)
        // Called on the class itself: the Compose compiler gives it no invoke(Object, Object, Object) bridge.
        Card(Modifier.fillMaxWidth()) { ecgCard.invoke(this) }
    }

    // The preview dialog stays open while a photo is selected; dismissing it or pressing FERMER
    // clears the selection.
    photoToPreview.value?.let { photo ->
        Dialog(onDismissRequest = { photoToPreview.value = null }) {
            Column(Modifier.background(uiPanel).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A larger decode than the 256 used for thumbnails, for the full-width preview.
                val bitmap = rememberPhotoPreviewBitmap(context, photo.path, 2048, photo.rotationDegrees)
                if (bitmap != null) Image(bitmap.asImageBitmap(), photo.category, Modifier.fillMaxWidth())
                else Text(if (photo.category == "ECG") "PDF ECG reçu, joint au bilan." else "Aperçu indisponible.", color = uiMuted)
                Text("${photo.category} — ${photo.dateTime}", color = uiText)
                TextButton(onClick = { photoToPreview.value = null }) { Text("FERMER") }
            }
        }
    }
    if (showEcgPasswordConfig.value) AlertDialog(
        onDismissRequest = { showEcgPasswordConfig.value = false },
        title = { Text("Mot de passe FTP ECG") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("À saisir aussi sur le PC-ECG500 (6 caractères au moins).", color = uiMuted)
                // Each keystroke is trimmed, so spaces are never saved, and the six-character
                // minimum counts the trimmed text.
                Field("Mot de passe", ftpPasswordDraft.value, { ftpPasswordDraft.value = it.trim() }, autoCapitalize = false)
            }
        },
        confirmButton = {
            TextButton(enabled = ftpPasswordDraft.value.length >= 6, onClick = {
                val password = ftpPasswordDraft.value
                securePrefs(context).edit().putString(ECG_FTP_PASSWORD_KEY, password).apply()
                configuredFtpPassword.value = password
                showEcgPasswordConfig.value = false
                val receptionId = latest.value.ecgReceptionId
                if (ecgReceiverActive.value && receptionId != null) {
                    // The receiver restarts with the new password only when it was running for the
                    // current reception code; the returned flag replaces the state, so a failed
                    // start shows as inactive.
                    ecgReceiverActive.value = EcgSftpReceiverService.start(context, receptionId, password)
                }
            }) { Text("ENREGISTRER") }
        },
        dismissButton = { TextButton(onClick = { showEcgPasswordConfig.value = false }) { Text("ANNULER") } }
    )
    // Lists every local receiver address joined by " / ", with a fallback text when none is found,
    // plus the port, the saved password and the bilan's reception code to enter on the PC-ECG500.
    if (showEcgSettings.value) AlertDialog(
        onDismissRequest = { showEcgSettings.value = false },
        title = { Text("Réglages du PC-ECG500") },
        text = {
            Text(
                "Tablette et PC-ECG500 sur le Wi-Fi de l'ambulance, puis sur le PC-ECG500 : Export → FTP → PDF.\n" +
                    "Serveur : ${localEcgReceiverAddresses(context).joinToString(" / ").ifEmpty { "adresse Wi-Fi à vérifier" }}\n" +
                    "Port : ${EcgSftpReceiverService.PORT}\nUtilisateur : jaldeza\nMot de passe : ${configuredFtpPassword.value}\n" +
                    "Code du bilan : ${latest.value.ecgReceptionId.orEmpty()}"
            )
        },
        confirmButton = { TextButton(onClick = { showEcgSettings.value = false }) { Text("FERMER") } }
    )
}
