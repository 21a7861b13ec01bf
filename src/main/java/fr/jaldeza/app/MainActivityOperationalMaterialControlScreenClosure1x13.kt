/*
 * Builds a combined material-and-vehicle PDF for the last saved material control and offers it for
 * sharing, as a no-argument callback. It needs a matching vehicle control first, then raises
 * pdfInProgress, creates the PDF and title on a background thread, and applies results through
 * updateUi. All feedback goes through the shared status and pdfInProgress states.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

internal class MainActivityOperationalMaterialControlScreenClosure1x13(
    private val context: Context,
    private val lastSavedControl: MutableState<OperationalMaterialControl?>,
    private val status: MutableState<String>,
    private val pdfInProgress: MutableState<Boolean>,
    private val formScope: ColumnScope,
) : () -> Unit {
    override fun invoke() {
        // With nothing saved yet it returns without touching status.
        val snapshot = lastSavedControl.value ?: return
        val vehicleSnapshot = latestVehicleControlFor(
            context = context,
            vehicle = snapshot.vehicle,
            registration = snapshot.registration,
            serviceId = snapshot.serviceId,
        )
        // No matching vehicle control means no PDF; pdfInProgress is never raised on this path.
        if (vehicleSnapshot == null) {
            status.value = "Validez d'abord le contrôle véhicule correspondant pour générer le PDF commun."
            return
        }
        // Set before the thread starts; it is cleared first inside updateUi, whatever the outcome.
        pdfInProgress.value = true
        status.value = "Préparation du contrôle matériel et véhicule..."
        thread(name = "jaldeza-material-pdf") {
            val file = createOperationalMaterialVehiclePdf(context, snapshot, vehicleSnapshot)
            val title = operationalMaterialVehicleTitle(snapshot.vehicle, snapshot.registration)
            updateUi(context) {
                pdfInProgress.value = false
                if (file == null) {
                    status.value = "Impossible de créer le PDF du contrôle."
                    return@updateUi
                }
                // A failing share is caught so it only changes the status message.
                val shareResult = runCatching {
                    shareOperationalPdf(
                        context = context,
                        file = file,
                        title = title,
                    )
                }
                if (shareResult.isSuccess) {
                    status.value = "Contrôle matériel et véhicule prêt à être imprimé ou partagé."
                }
                shareResult.exceptionOrNull()?.let {
                    status.value = "PDF créé, mais aucune application n'a pu l'ouvrir."
                }
            }
        }
    }
}
