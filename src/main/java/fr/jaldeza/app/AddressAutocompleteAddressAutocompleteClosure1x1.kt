/*
 * Returns the favorite establishments loaded for the captured context; the scope argument is
 * ignored.
 */
package fr.jaldeza.app

import android.content.Context

import kotlinx.coroutines.CoroutineScope

internal class AddressAutocompleteAddressAutocompleteClosure1x1(
    private val context: Context,
) : suspend (CoroutineScope) -> List<FavoriteEstablishment> {
    override suspend fun invoke(scope: CoroutineScope): List<FavoriteEstablishment> =
        loadFavoriteEstablishments(context)
}
