/*
 * Stores the given text into the category state, keeping only its first 80 characters.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class AddressAutocompleteEstablishmentManagerClosure2x1x10x1(private val category: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        category.value = it.take(80)
    }
}
