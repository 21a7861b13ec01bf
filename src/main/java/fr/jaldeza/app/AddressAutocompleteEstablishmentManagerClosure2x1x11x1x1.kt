/*
 * Copies the Boolean passed to the callback into the favorite state unchanged.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class AddressAutocompleteEstablishmentManagerClosure2x1x11x1x1(private val favorite: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        favorite.value = checked
    }
}
