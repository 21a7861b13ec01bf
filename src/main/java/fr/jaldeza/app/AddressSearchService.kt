/*
 * Contract for a suspending text search for addresses, with an optional AddressBias.
 */
package fr.jaldeza.app

interface AddressSearchService {
    suspend fun search(query: String, bias: AddressBias? = null): AddressSearchResult
}
