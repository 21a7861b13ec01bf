/*
 * Adds text read from a camera photo to a form field. The button checks or requests camera
 * permission, launches the system camera onto a new file whose path is kept in saveable state, and
 * on return runs ML Kit's Latin text recognition on that file. The processing flag disables the
 * button and changes its label once recognition starts; a failure clears it again and shows a
 * toast. A success closure receives the field label, current text and review states, and the
 * review dialog lets the user edit the detected text before confirming through its own closure.
 * The photo file is deleted on every return from the camera.
 */
package fr.jaldeza.app

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File

/** Photographie un document et ajoute au champ les lignes reconnues qui relèvent de sa rubrique. */
@Composable
fun TextScanButton(fieldLabel: String, currentText: String, onTextConfirmed: (String) -> Unit) {
    // The context is used for the capture file, image loading, the permission check and toasts.
    val context = LocalContext.current
    val processing = remember { mutableStateOf(false) }
    val detectedText = remember { mutableStateOf("") }
    val showReview = remember { mutableStateOf(false) }
    // Saveable, so the path is still known when the camera result arrives after the activity is
    // recreated.
    val pendingCapturePath = rememberSaveable(init = MainActivityTextScanButtonPendingCapturePathClosure2)
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val file = File(pendingCapturePath.value)
        // Cleared before any check, so a later capture never reuses this path.
        pendingCapturePath.value = ""
        // A cancelled or missing photo is deleted and ends quietly, with no toast and processing
        // left unchanged.
        if (!saved || !file.isFile) {
            file.delete()
            return@rememberLauncherForActivityResult
        }
        // Set before recognition starts; the failed callback resets it and tells the user.
        processing.value = true
        val failed = {
            processing.value = false
            Toast.makeText(context, "Lecture du texte impossible.", Toast.LENGTH_LONG).show()
        }
        // A recogniser that cannot start fails the read like a failed recognition.
        runCatching {
            // The photo is read before the recogniser is opened, so a photo that cannot be read leaves none open.
            val image = InputImage.fromFilePath(context, Uri.fromFile(file))
            // Opened only after the image has loaded, and closed once its task completes.
            val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            recognizer.process(image)
                .addOnSuccessListener(MainActivityTextScanButtonCameraLauncherClosure1x3x1(context, fieldLabel, onTextConfirmed, currentText, processing, detectedText, showReview))
                .addOnFailureListener { failed() }
                .addOnCompleteListener {
                    // Runs after success and after failure, so the photo never outlives
                    // recognition.
                    file.delete()
                    recognizer.close()
                }
        }.onFailure { file.delete(); failed() }
    }
    // The path is saved before the launch so the result callback can find the file.
    val capture = {
        val (file, uri) = newCaptureUri(context)
        pendingCapturePath.value = file.absolutePath
        cameraLauncher.launch(uri)
    }
    // A grant goes straight on to the capture without another tap.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) capture() else Toast.makeText(context, "Accès à l'appareil photo refusé.", Toast.LENGTH_LONG).show()
    }
    // With permission already granted the camera opens at once; otherwise the request comes first.
    OutlinedButton(onClick = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) capture()
        else permission.launch(Manifest.permission.CAMERA)
    }, enabled = !processing.value) { Text(if (processing.value) "Lecture…" else "Scanner : $fieldLabel") }
    // Dismissing and cancelling use the same closure over detectedText and showReview.
    if (showReview.value) AlertDialog(
        onDismissRequest = MainActivityTextScanButtonClosure5x1x1(detectedText, showReview),
        confirmButton = { TextButton(onClick = MainActivityTextScanButtonClosure4x1(onTextConfirmed, currentText, context, fieldLabel, detectedText, showReview)) { Text("Ajouter") } },
        dismissButton = { TextButton(onClick = MainActivityTextScanButtonClosure5x1x1(detectedText, showReview)) { Text("Annuler") } },
        title = { Text("Vérifier le texte lu — $fieldLabel") },
        text = {
            OutlinedTextField(detectedText.value, MainActivityTextScanButtonClosure7x1x1x1(detectedText), modifier = Modifier.fillMaxWidth())
        },
    )
}
