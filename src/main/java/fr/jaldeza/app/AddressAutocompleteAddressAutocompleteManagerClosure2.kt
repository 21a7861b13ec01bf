/*
 * Factory object returning a new Compose Boolean state that starts at false.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AddressAutocompleteAddressAutocompleteManagerClosure2 : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
