/*
 * Pairs a chosen address selection with an optional establishment identifier, null by default.
 */
package fr.jaldeza.app

data class AddressSuggestion(
    val selection: AddressSelection,
    val establishmentId: String? = null
)
