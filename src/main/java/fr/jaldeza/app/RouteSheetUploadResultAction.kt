/*
 * Runs on the UI after an upload attempt: clears the busy flag and shows either a sent message or
 * the failure with the result's message appended.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class RouteSheetUploadResultAction(
    private val result: UploadResult,
    private val operationInProgress: MutableState<Boolean>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setOperationInProgress(operationInProgress, false)
        setStatus(
            status,
            if (result.success) "Feuille de route envoyée au Bureau." else "Envoi impossible : ${result.message}"
        )
    }
}
