/*
 * Callback that sets the captured searching state to true when invoked.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class AddressAutocompleteAddressAutocompleteResultClosure2x1(
    private val searching: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        searching.value = true
    }
}
