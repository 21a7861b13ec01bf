/*
 * Saves the updated favorites on the IO dispatcher, then publishes either the new list or an error
 * message into two Compose states.
 */
package fr.jaldeza.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AddressAutocompleteAddressAutocompleteClosure6x1(
    private val updated: List<FavoriteEstablishment>,
    private val context: Context,
    private val favorites: MutableState<List<FavoriteEstablishment>>,
    private val saveError: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val saved = withContext(Dispatchers.IO) { saveFavoriteEstablishments(context, updated) }
        // Favorites state changes only after a successful save, and clearing saveError removes any
        // earlier failure message.
        if (saved) {
            favorites.value = updated
            saveError.value = ""
        } else {
            // On failure the previous favorites list stays in state and only the message is set.
            saveError.value = "Établissement non enregistré : stockage local indisponible."
        }
    }
}
