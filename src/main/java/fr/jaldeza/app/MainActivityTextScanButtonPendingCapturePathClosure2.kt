/*
 * Creates the initial state for a pending capture path: a MutableState holding an empty string.
 * Being an object, it needs no captures, but each call returns a new state.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

@Suppress("ktlint:standard:property-naming", "ktlint:standard:wrapping", "ktlint:standard:blank-line-between-when-conditions", "ktlint:standard:wildcard-import", "ktlint:standard:max-line-length")
internal object MainActivityTextScanButtonPendingCapturePathClosure2 : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
