/*
 * Click handler that sends the last saved material control, together with its matching vehicle
 * control, on a background thread. The vehicle control is looked up by the material control's
 * vehicle, registration and service id. If nothing has been saved it does nothing. If no vehicle
 * control matches, it only sets a status message and starts no thread.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.concurrent.thread

internal class MainActivityOperationalMaterialControlScreenClosure1x14(
    private val context: Context,
    private val lastSavedControl: MutableState<OperationalMaterialControl?>,
    private val status: MutableState<String>,
    private val bureauInProgress: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val control = lastSavedControl.value ?: return
        val vehicleControl = latestVehicleControlFor(context, control.vehicle, control.registration, control.serviceId)
        if (vehicleControl == null) {
            status.value = "Validez d'abord le contrôle véhicule correspondant avant l'envoi."
            return
        }
        // The flag and status are set on the calling thread before the worker starts, so the
        // button label switches to its sending text at once.
        bureauInProgress.value = true
        status.value = "Envoi sécurisé du contrôle matériel et véhicule au portail Matériel..."
        thread(
            name = "jaldeza-material-bureau",
            block = MainActivityOperationalMaterialControlScreenClosure1x14x1(
                context,
                control,
                vehicleControl,
                bureauInProgress,
                status
            )
        )
    }
}
