/*
 * Handles edits to the activation code: it keeps only digits, up to eight, and clears status. For
 * example, "12-34 ab5678 9" becomes "12345678".
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class MainActivityTabletActivationDialogClosure6x1x11x1(
    private val activationCode: MutableState<String>,
    private val status: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        activationCode.value = it.filter { it.isDigit() }.take(8)
        status.value = ""
    }
}
