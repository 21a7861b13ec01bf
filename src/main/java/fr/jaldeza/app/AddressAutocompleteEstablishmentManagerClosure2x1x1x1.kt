/*
 * Wraps a Compose string state as a callback that replaces its value with each string received.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class AddressAutocompleteEstablishmentManagerClosure2x1x1x1(private val filter: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        filter.value = it
    }
}
