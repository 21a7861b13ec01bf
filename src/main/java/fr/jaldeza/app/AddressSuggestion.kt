package fr.jaldeza.app

internal data class AddressSuggestion(
    val selection: AddressSelection,
    val establishmentId: String? = null
)
