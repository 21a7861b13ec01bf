/*
 * Turns a material control snapshot and a vehicle control snapshot into one PDF and uploads it
 * with descriptive metadata. A retryable failure is queued for a later send. The local PDF is
 * deleted afterwards, and the UI state is then updated with the outcome.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class MainActivityOperationalMaterialControlScreenClosure1x14x1(
    private val context: Context,
    private val snapshot: OperationalMaterialControl,
    private val vehicleSnapshot: OperationalVehicleControl,
    private val bureauInProgress: MutableState<Boolean>,
    private val status: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val file = createOperationalMaterialVehiclePdf(context, snapshot, vehicleSnapshot)
        val bilan = operationalControlBilan(
            createdAt = snapshot.createdAt,
            vehicle = snapshot.vehicle,
            controlTitle = "Contrôle matériel et véhicule",
        )
        // controlledAt falls back to createdAt when validatedAt is blank. anomaliesCount adds the
        // issue counts of both snapshots, so 2 material issues plus 1 vehicle issue gives 3.
        val metadata = OperationalUploadMetadata(
            documentType = "material_vehicle_control",
            vehicle = snapshot.vehicle,
            registration = snapshot.registration,
            controlledAt = snapshot.validatedAt.ifBlank { snapshot.createdAt },
            controller = snapshot.validatedBy,
            anomaliesCount = materialControlIssueCount(snapshot) + vehicleControlIssueCount(vehicleSnapshot),
        )
        // When the PDF could not be created, a failed result marked non-retryable is used instead,
        // so nothing is queued.
        val result = file?.let {
            uploadPdfToServerDetailed(context, it, bilan, operationalMetadata = metadata)
        } ?: UploadResult(false, null, "PDF non créé", false)
        // Only retryable failures with an existing PDF are kept for a later send
        val queued = if (!result.success && result.retryable && file != null) {
            queuePendingPdf(context, file, "material", bilan, metadata)
        } else {
            null
        }
        // The local PDF is deleted once the upload and any queue attempt have finished.
        file?.delete()
        updateUi(context) {
            // The in-progress flag is cleared whatever the outcome.
            bureauInProgress.value = false
            status.value = if (result.success) {
                "Contrôle matériel et véhicule reçu par le portail Matériel et ajouté à l'historique."
            } else {
                // A null queue result, meaning no queue was attempted, falls through to the
                // failure message with the upload's own message.
                if (queued?.queued == true) {
                    "Réseau indisponible : contrôle conservé dans le Centre des envois."
                } else {
                    "Envoi impossible : ${result.message}"
                }
            }
        }
    }
}
