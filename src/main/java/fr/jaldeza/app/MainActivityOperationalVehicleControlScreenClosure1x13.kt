/*
 * Validation action for the vehicle control screen. It snapshots the form's shared states into a
 * control record, turns every unchecked item into an anomaly, persists both, and reports the
 * outcome through the status state. A successfully saved control is kept in lastSavedControl,
 * which later validations read to keep the same id.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.UUID

internal class MainActivityOperationalVehicleControlScreenClosure1x13(
    private val currentServiceControl: OperationalVehicleControl?,
    private val activeService: ActiveAmbuService?,
    private val context: Context,
    private val lastSavedControl: MutableState<OperationalVehicleControl?>,
    private val vehicleLabel: MutableState<String>,
    private val registration: MutableState<String>,
    private val documents: MutableState<Boolean>,
    private val lights: MutableState<Boolean>,
    private val warningLights: MutableState<Boolean>,
    private val siren: MutableState<Boolean>,
    private val tires: MutableState<Boolean>,
    private val fuel: MutableState<Boolean>,
    private val cleanliness: MutableState<Boolean>,
    private val bodywork: MutableState<Boolean>,
    private val observations: MutableState<String>,
    private val validator: MutableState<String>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The id is taken first from the service's existing control, then from the last control
        // saved from this screen, then from a fresh random UUID, so a revalidation reuses an id
        // instead of minting a new one.
        val control = OperationalVehicleControl(
            id = currentServiceControl?.id
                ?: lastSavedControl.value?.id
                ?: UUID.randomUUID().toString(),
            serviceId = activeService?.id.orEmpty(),
            vehicle = vehicleLabel.value,
            registration = registration.value,
            crew = activeService?.crewLabel().orEmpty(),
            documents = documents.value,
            lights = lights.value,
            warningLights = warningLights.value,
            siren = siren.value,
            tires = tires.value,
            fuel = fuel.value,
            cleanliness = cleanliness.value,
            bodywork = bodywork.value,
            observations = observations.value,
            createdAt = currentDateTime(),
            validatedBy = validator.value
        )
        // Pairs each checklist label with its box; the labels become the text of any anomaly
        // raised.
        val checks = listOf(
            "Documents véhicule" to documents.value,
            "Éclairage" to lights.value,
            "Feux prioritaires" to warningLights.value,
            "Avertisseur sonore" to siren.value,
            "Pneumatiques" to tires.value,
            "Carburant" to fuel.value,
            "Propreté" to cleanliness.value,
            "Carrosserie" to bodywork.value
        )
        // Only items whose value is false yield anomalies. For example, tires and fuel left
        // unchecked give two entries, "Pneumatiques : non conforme ou non contrôlé" and the
        // matching Carburant one, both filed under Véhicule for this vehicle.
        val newAnomalies = checks
            .filterNot { it.second }
            .map { (label, _) ->
                OperationalAnomaly(
                    vehicle = control.vehicle,
                    category = "Véhicule",
                    description = "$label : non conforme ou non contrôlé",
                    reportedBy = validator.value
                )
            }
        // The && short-circuits: if the control fails to save, the stored anomalies are neither
        // loaded nor rewritten. Otherwise the new anomalies are merged into the loaded list, and
        // the whole list is saved back.
        val operationalSaved = saveVehicleControl(context, control) &&
            saveOperationalAnomalies(
                context,
                mergeOperationalAnomalies(
                    loadOperationalAnomalies(context),
                    newAnomalies
                )
            )
        // The control is remembered only when both saves succeed, so a failed attempt does not
        // hand its id to the next validation.
        if (operationalSaved) {
            lastSavedControl.value = control
        }
        // Failure is checked first, so a control that saved while the anomaly write failed still
        // reports failure. Otherwise a count of 2, for example, gives "Contrôle enregistré : 2
        // anomalie(s) ouverte(s)."
        status.value = when {
            !operationalSaved -> "Enregistrement sécurisé impossible."
            newAnomalies.isEmpty() -> "Contrôle véhicule validé conforme."
            else -> "Contrôle enregistré : ${newAnomalies.size} anomalie(s) ouverte(s)."
        }
    }
}
