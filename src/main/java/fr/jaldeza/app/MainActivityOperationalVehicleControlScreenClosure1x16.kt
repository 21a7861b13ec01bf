/*
 * Handles the request for a combined PDF of the last saved vehicle control. It looks up the
 * matching material control by vehicle, registration and service id, marks an operation as in
 * progress, then builds the PDF and its title on a worker thread. Both are passed, with the shared
 * states and form scope, to the follow-up closure through updateUi.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

// Builds the combined material + vehicle PDF off the main thread, then hands it to the UI.
internal class MainActivityOperationalVehicleControlScreenClosure1x16(
    private val context: Context,
    private val lastSavedControl: MutableState<OperationalVehicleControl?>,
    private val status: MutableState<String>,
    private val operationInProgress: MutableState<Boolean>,
    private val formScreen: ColumnScope
) : () -> Unit {
    override fun invoke() {
        // If nothing has been saved yet, it returns without setting any status message.
        val last = lastSavedControl.value ?: return

        val material = latestMaterialControlFor(context, last.vehicle, last.registration, last.serviceId)
        if (material == null) {
            status.value = "Validez d'abord le contrôle matériel correspondant pour générer le PDF commun."
            return
        }

        // This flag is raised before the thread starts, and nothing in this class lowers it again.
        operationInProgress.value = true
        thread(name = "jaldeza-vehicle-pdf") {
            val pdf = createOperationalMaterialVehiclePdf(context, material, last)
            val title = operationalMaterialVehicleTitle(last.vehicle, last.registration)
            updateUi(
                context,
                MainActivityOperationalVehicleControlScreenClosure1x16x1x1(
                    pdf,
                    formScreen,
                    operationInProgress,
                    status,
                    context,
                    title
                )
            )
        }
    }
}
