/*
 * Builds a FavoriteEstablishment from the form's text and flag states, hands the whole updated
 * list to onSave, then closes the form. The address comes from the establishment being edited,
 * else initialAddress, and is rebuilt from the form when its label, postcode or city differ.
 */
package fr.jaldeza.app

import androidx.compose.runtime.MutableState

internal class AddressAutocompleteEstablishmentManagerClosure2x1x12(
    private val initialAddress: NormalizedAddress?,
    private val onSave: (List<FavoriteEstablishment>) -> Unit,
    private val values: List<FavoriteEstablishment>,
    private val editingState: MutableState<FavoriteEstablishment?>,
    private val addressText: MutableState<String>,
    private val postcodeText: MutableState<String>,
    private val cityText: MutableState<String>,
    private val nameText: MutableState<String>,
    private val aliasesText: MutableState<String>,
    private val categoryText: MutableState<String>,
    private val favoriteFlag: MutableState<Boolean>,
    private val editFormFlag: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val establishment = editingState.value
        var address: NormalizedAddress? = establishment?.address
        // Falls back to initialAddress, which may itself be null.
        if (address == null) {
            address = initialAddress
        }
        // Rebuild the address from the form when any of its fields was edited
        if (address?.label != addressText.value ||
            address?.postcode != postcodeText.value ||
            address?.city != cityText.value
        ) {
            // A null address always differs from the form text, so it is rebuilt; label and city
            // are trimmed, postcode is not.
            address = NormalizedAddress(
                label = addressText.value.trim(),
                postcode = postcodeText.value,
                city = cityText.value.trim(),
                source = "Établissement — saisie manuelle",
            )
        }
        val editing = editingState.value
        // When editing, copy keeps the existing id and any fields not overwritten below.
        val base = if (editing == null) {
            FavoriteEstablishment(name = nameText.value.trim(), address = address)
        } else {
            editing
        }
        val trimmedName = nameText.value.trim()
        // Example: " a, b ,,a" becomes [a, b]; at most 10 aliases are kept.
        val aliases = aliasesText.value.split(',').map { it.trim() }.filter { !it.isBlank() }.distinct().take(10)
        val saved = base.copy(
            name = trimmedName,
            aliases = aliases,
            address = address,
            category = categoryText.value,
            favorite = favoriteFlag.value,
        )
        // Dropping the entry with the same id avoids a duplicate; the saved entry goes last.
        val others = values.filter { it.id != saved.id }
        onSave(others + saved)
        // The form is closed only after onSave has been called.
        editFormFlag.value = false
    }
}
