/*
 * Factory object that creates a fresh Compose Boolean state whose initial value is false.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AddressAutocompleteAddressAutocompleteShowComplementClosure2 : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
