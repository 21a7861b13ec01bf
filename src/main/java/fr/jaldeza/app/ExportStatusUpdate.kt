/*
 * Writes an export's final status text into Compose state and marks the operation as no longer
 * running.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

class ExportStatusUpdate(private val resultStatus: String, private val status: MutableState<String>, private val operationInProgress: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        status.value = resultStatus
        operationInProgress.value = false
    }
}
