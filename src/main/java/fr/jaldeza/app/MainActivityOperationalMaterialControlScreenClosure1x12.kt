/*
 * Saves a material control taken from the screen's state holders, together with the anomalies it
 * reveals, and reports the outcome in the status text. It first builds an
 * OperationalMaterialControl snapshot from the current field values. It then derives readable
 * anomaly strings from missing items, expiry checks, failed technical tests and unconfirmed oxygen
 * checks. Those strings become OperationalAnomaly records, which are merged with the anomalies
 * already stored. lastSavedControl changes only after a successful save.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.UUID

internal class MainActivityOperationalMaterialControlScreenClosure1x12(
    private val currentServiceControl: OperationalMaterialControl?,
    private val activeService: ActiveAmbuService?,
    private val serviceUsage: Map<String, Int>,
    private val context: Context,
    private val lastSavedControl: MutableState<OperationalMaterialControl?>,
    private val vehicleLabel: MutableState<String>,
    private val registration: MutableState<String>,
    private val profile: MutableState<String>,
    private val items: MutableState<List<OperationalMaterialItem>>,
    private val oxygenAvailableVerified: MutableState<Boolean>,
    private val oxygenFlow15Verified: MutableState<Boolean>,
    private val dsaTest: MutableState<String>,
    private val electrodesExpiration: MutableState<String>,
    private val ecgTest: MutableState<String>,
    private val tabletTest: MutableState<String>,
    private val observations: MutableState<String>,
    private val validator: MutableState<String>,
    private val status: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The id comes from the current service control, then from the last saved control, and a
        // fresh UUID is generated only when neither exists. This keeps the id stable across
        // repeated saves from the same screen.
        val control = OperationalMaterialControl(
            id = currentServiceControl?.id ?: lastSavedControl.value?.id ?: UUID.randomUUID().toString(),
            serviceId = activeService?.id.orEmpty(),
            vehicle = vehicleLabel.value,
            registration = registration.value,
            profile = profile.value,
            crew = activeService?.crewLabel().orEmpty(),
            items = items.value,
            serviceUsage = serviceUsage,
            oxygenAvailableVerified = oxygenAvailableVerified.value,
            oxygenFlow15LitresVerified = oxygenFlow15Verified.value,
            dsaAutoTest = dsaTest.value,
            dsaElectrodesExpiration = electrodesExpiration.value,
            ecgTechnicalTest = ecgTest.value,
            tabletTechnicalTest = tabletTest.value,
            observations = observations.value,
            validatedAt = currentDateTime(),
            validatedBy = validator.value,
        )
        // Each entry's text before the first colon is reused as the anomaly category when the
        // records are built below, so every entry must keep the "Category : detail" shape.
        val anomalies = buildList {
            control.items.filter { !it.present }.forEach { add("${it.category} : ${it.label}") }
            // Only the states "expired", "soon" and "invalid" add an entry; any other value
            // returned by operationalExpiryState adds nothing.
            control.items.filter(::operationalItemNeedsExpiry).forEach { item ->
                when (operationalExpiryState(item.expiration)) {
                    "expired" -> add("Expiration : ${item.label} expiré")
                    "soon" -> add("Expiration : ${item.label} expire dans 30 jours ou moins")
                    "invalid" -> add("Expiration : date invalide pour ${item.label}")
                }
            }
            // Only the exact string "Anomalie" counts as a failed test; any other test value adds
            // no entry.
            if (control.dsaAutoTest == "Anomalie") add("DSA : autotest en anomalie")
            if (control.ecgTechnicalTest == "Anomalie") add("ECG : test technique en anomalie")
            if (control.tabletTechnicalTest == "Anomalie") add("Tablette : autotest en anomalie")
            if (!control.oxygenAvailableVerified) add("Oxygène : disponibilité non confirmée")
            if (!control.oxygenFlow15LitresVerified) add("Oxygène : détendeur / débilitre non vérifié")
        }
        val persistedOperationalAnomalies = loadOperationalAnomalies(context)
        // substringBefore keeps the space before the colon, so "DSA : autotest en anomalie" gets
        // the category "DSA " and the full string as its description.
        val operationalAnomalies = anomalies.map { anomaly ->
            OperationalAnomaly(
                category = anomaly.substringBefore(":"),
                description = anomaly,
                vehicle = control.vehicle,
                reportedBy = validator.value,
            )
        }
        // Because && short-circuits, anomalies are written only if saving the control succeeded.
        // If the anomaly write fails, saved is false even though the control was already written.
        val saved = saveMaterialControl(context, control) &&
            saveOperationalAnomalies(context, mergeOperationalAnomalies(persistedOperationalAnomalies, operationalAnomalies))
        // Updating lastSavedControl only on success means a failed attempt does not supply the id
        // for the next attempt.
        if (saved) {
            lastSavedControl.value = control
        }
        status.value = if (!saved) {
            "Enregistrement sécurisé impossible."
        } else if (anomalies.isEmpty()) {
            "Contrôle validé : matériel déclaré conforme."
        } else {
            "Contrôle enregistré : ${anomalies.size} anomalie(s) ouverte(s), sans blocage de l'activité."
        }
    }
}
