/*
 * Records the target mission and asks for camera permission if it is missing; otherwise it
 * prepares a cache capture file and a fresh encrypted destination path, then launches the camera.
 */
package fr.jaldeza.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import java.io.File
import java.util.UUID

// Photographs a patient document for this mission: the clear capture goes to the cache, its encrypted copy to the destination.
internal class MainActivityRouteSheetScreenClosure3x16x1x1x13(
    private val mission: RouteSheetMission,
    private val context: Context,
    private val routeDocumentCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val routeDocumentPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingDocumentMissionId: MutableState<String>,
    private val pendingDocumentCapturePath: MutableState<String?>,
    private val pendingDocumentDestinationPath: MutableState<String?>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Set before either launch, so it is already recorded when a permission or camera result
        // arrives.
        pendingDocumentMissionId.value = mission.id
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without permission only the request is launched, and no capture paths are prepared
            // on that tap.
            routeDocumentPermission.launch(Manifest.permission.CAMERA)
            return
        }
        val (capture, uri) = newCaptureUri(context)
        pendingDocumentCapturePath.value = capture.absolutePath
        // Placed under filesDir/documents_feuille_route with a random UUID name ending in
        // .jpg.amb, so each capture gets its own file.
        pendingDocumentDestinationPath.value = File(File(context.filesDir, "documents_feuille_route").apply { mkdirs() }, "${UUID.randomUUID()}.jpg.amb").absolutePath
        // If launching throws, the mission id is cleared and a status message is shown.
        runCatching { routeDocumentCamera.launch(uri) }.onFailure {
            pendingDocumentMissionId.value = ""
            status.value = "Appareil photo indisponible."
        }
    }
}
