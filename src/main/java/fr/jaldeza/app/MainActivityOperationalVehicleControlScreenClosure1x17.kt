/*
 * Builds one PDF from the last saved vehicle control and its matching material control, then sends
 * it to the server on a background thread. The Compose states passed in are shared with the
 * screen. The closure reads the saved control, then sets the busy flag and status text before
 * starting the thread. When the work ends, it clears the flag and writes the outcome through
 * updateUi.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

// Uploads the combined material + vehicle PDF, queueing it for later when the failure is retryable.
internal class MainActivityOperationalVehicleControlScreenClosure1x17(
    private val context: Context,
    private val lastSavedControl: MutableState<OperationalVehicleControl?>,
    private val status: MutableState<String>,
    private val operationInProgress: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no control has been saved yet, and sets no status message.
        val last = lastSavedControl.value ?: return

        val material = latestMaterialControlFor(context, last.vehicle, last.registration, last.serviceId)
        // Without a matching material control, the send stops before the busy flag is set, so the
        // screen is not left in a processing state.
        if (material == null) {
            status.value = "Validez d'abord le contrôle matériel correspondant avant l'envoi."
            return
        }

        operationInProgress.value = true
        status.value = "Envoi sécurisé du contrôle matériel et véhicule au portail Matériel..."
        // The PDF build and the network call run off the calling thread, and every state change
        // after this point goes through updateUi.
        thread(name = "jaldeza-vehicle-bureau") {
            val pdf = createOperationalMaterialVehiclePdf(context, material, last)
            val controlBilan = operationalControlBilan(
                last.createdAt,
                last.vehicle,
                "Contrôle matériel et véhicule"
            )
            val metadata = OperationalUploadMetadata(
                documentType = "material_vehicle_control",
                vehicle = last.vehicle,
                registration = last.registration,
                controlledAt = last.validatedAt.ifBlank { last.createdAt },
                controller = last.validatedBy,
                anomaliesCount = materialControlIssueCount(material) + vehicleControlIssueCount(last)
            )
            // A missing PDF becomes a non-retryable failure, so the queueing branch below can
            // never run for it.
            val upload = if (pdf == null) {
                UploadResult(success = false, httpCode = null, message = "PDF non créé", retryable = false)
            } else {
                uploadPdfToServerDetailed(
                    context = context,
                    file = pdf,
                    bilan = controlBilan,
                    operationalMetadata = metadata
                )
            }
            val queued = if (!upload.success && upload.retryable && pdf != null) {
                queuePendingPdf(
                    context = context,
                    pdfFile = pdf,
                    destination = "material",
                    bilan = controlBilan,
                    metadata = metadata
                )
            } else {
                null
            }
            // The temporary PDF is deleted in every outcome, after queuePendingPdf has been called
            // where it applies.
            pdf?.delete()
            updateUi(context) {
                operationInProgress.value = false
                status.value = if (upload.success) {
                    "Contrôle matériel et véhicule reçu par le portail Matériel et ajouté à l'historique."
                } else {
                    // queued is null when no queueing was tried, so comparing with true covers
                    // both that case and a failed queue attempt, which falls back to the upload
                    // message.
                    if (queued?.queued == true) {
                        "Réseau indisponible : contrôle conservé dans le Centre des envois."
                    } else {
                        "Envoi impossible : ${upload.message}"
                    }
                }
            }
        }
    }
}
