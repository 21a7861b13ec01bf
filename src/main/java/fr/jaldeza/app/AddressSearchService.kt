package fr.jaldeza.app

internal interface AddressSearchService {
    suspend fun search(query: String, bias: AddressBias? = null): AddressSearchResult
}
