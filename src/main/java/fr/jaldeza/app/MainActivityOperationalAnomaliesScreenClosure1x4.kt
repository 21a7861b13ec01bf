/*
 * Compose click handler that folds one anomaly, built from the two entry fields, into the shared
 * list state, saves that list, and reports the save result in the status text.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.runtime.MutableState

// Adds a new anomaly from the entered category and description, then persists the list
internal class MainActivityOperationalAnomaliesScreenClosure1x4(
    private val context: Context,
    private val anomalies: MutableState<List<OperationalAnomaly>>,
    private val newCategory: MutableState<String>,
    private val newDescription: MutableState<String>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        anomalies.value = mergeOperationalAnomalies(anomalies.value, listOf(OperationalAnomaly(category = newCategory.value, description = newDescription.value)))
        val saved = saveOperationalAnomalies(context, anomalies.value)
        // Only the description is cleared, so the chosen category stays selected for the next
        // entry.
        newDescription.value = ""
        status.value = if (saved) "Anomalie enregistrée." else "Anomalie non enregistrée sur la tablette."
    }
}
