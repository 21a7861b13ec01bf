/*
 * Sets one anomaly's note by assigning a new map in which anomaly.id maps to the value, replacing
 * any earlier note for that id.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityOperationalAnomaliesScreenClosure1x6x1x1x1x1(
    private val anomaly: OperationalAnomaly,
    private val notes: MutableState<Map<String, String>>
) : (String) -> Unit {
    override fun invoke(value: String) {
        notes.value = notes.value.plus(anomaly.id to value)
    }
}
