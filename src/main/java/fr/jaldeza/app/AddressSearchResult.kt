/*
 * Holds a search's normalized addresses plus a flag marking search as unavailable.
 */
package fr.jaldeza.app

data class AddressSearchResult(
    val addresses: List<NormalizedAddress> = emptyList(),
    val unavailable: Boolean = false
)
