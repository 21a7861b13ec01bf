/*
 * Click handler for one listed anomaly that rebuilds the shared list with that entry resolved,
 * saves it, and shows whether the save worked.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

// Marks the anomaly as resolved with the current time and its note, then persists the list
internal class MainActivityOperationalAnomaliesScreenClosure1x6x1x1x2(
    private val context: Context,
    private val anomalies: MutableState<List<OperationalAnomaly>>,
    private val anomaly: OperationalAnomaly,
    private val notes: MutableState<Map<String, String>>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        anomalies.value = anomalies.value.map {
            // Matching is by id, so the list's current copy of the entry is updated, not the
            // captured object.
            if (it.id == anomaly.id) {
                // If there is no note for this id, the resolution comment is an empty string.
                it.copy(resolved = true, resolvedAt = currentDateTime(), resolutionComment = notes.value[anomaly.id] ?: "")
            } else {
                it
            }
        }
        status.value = if (saveOperationalAnomalies(context, anomalies.value)) "Anomalie marquée comme résolue." else "Anomalie non enregistrée sur la tablette."
    }
}
