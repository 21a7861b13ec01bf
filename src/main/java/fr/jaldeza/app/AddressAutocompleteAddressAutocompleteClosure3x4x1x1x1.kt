/*
 * Saves the captured updated favorites list for the given context, running the save on
 * Dispatchers.IO and suspending until it completes.
 */
package fr.jaldeza.app

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AddressAutocompleteAddressAutocompleteClosure3x4x1x1x1(
    private val context: Context,
    private val updated: List<FavoriteEstablishment>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) { saveFavoriteEstablishments(context, updated) }
    }
}
