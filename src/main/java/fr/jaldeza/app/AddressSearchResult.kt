package fr.jaldeza.app

internal data class AddressSearchResult(
    val addresses: List<NormalizedAddress> = emptyList(),
    val unavailable: Boolean = false
)
