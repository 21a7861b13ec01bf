/*
 * Starts photo capture only when the CAMERA permission is held. Otherwise it asks for the
 * permission through the supplied launcher.
 */
package fr.jaldeza.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

internal class MedicalDocumentUiMedicalDocumentPanelClosure8x1x3x1(
    private val context: Context,
    private val permission: ManagedActivityResultLauncher<String, Boolean>,
    private val capturePaths: MutableState<List<String>>,
    private val error: MutableState<String>,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCameraPath: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The permission is checked on every invoke because it can be granted or revoked between
        // calls.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            launchCamera(capturePaths, error, context, camera, pendingCameraPath)
        } else {
            // This only shows the request. The Boolean answer is delivered to this launcher's
            // callback, and the camera is not opened on this path.
            permission.launch(Manifest.permission.CAMERA)
        }
    }
}
