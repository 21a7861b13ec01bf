/*
 * Provides an address field with autocomplete that merges locally stored favourite establishments
 * with results from an address search service, plus a dialog to manage those favourites. The field
 * reports each change to its caller as display text plus an optional AddressSelection, and it
 * keeps any complement the user typed. A LaunchedEffect reruns the remote search whenever the
 * typed query, the external value, the suppression flag or the establishment list changes. Picking
 * a suggestion clears the query and suppresses further suggestions until the user types again.
 * Favourites are loaded once per composition on the IO dispatcher, stored as one serialized list
 * under a single preference key and capped at 100 entries.
 */
package fr.jaldeza.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val ESTABLISHMENTS_KEY = "etablissements_favoris_v1"

/**
 * Falls back to defaultEstablishments() when nothing is stored, when the decoded value is not a
 * list, or when reading or decoding throws. Non-FavoriteEstablishment elements are dropped, and
 * only the first 100 are kept.
 */
fun loadFavoriteEstablishments(context: Context): List<FavoriteEstablishment> = runCatching {
    val raw = securePrefs(context).getString(ESTABLISHMENTS_KEY, null) ?: return@runCatching defaultEstablishments()
    (decodeSerializable(raw) as? List<*>)?.filterIsInstance<FavoriteEstablishment>()?.take(100) ?: defaultEstablishments()
}.getOrElse { defaultEstablishments() }

fun saveFavoriteEstablishments(context: Context, values: List<FavoriteEstablishment>): Boolean = runCatching {
    // A stored list that can no longer be read is kept, not replaced.
    securePrefs(context).getString(ESTABLISHMENTS_KEY, null)?.let { decodeSerializable(it) as List<*> }
    // Runs only if the read above did not throw, so a failed decode or cast makes the whole call
    // return false. Returns commit()'s synchronous result, which is why callers run it on
    // Dispatchers.IO.
    securePrefs(context).edit().putString(ESTABLISHMENTS_KEY, encodeSerializable(ArrayList(values.take(100)))).commit()
}.getOrDefault(false)

@Composable
fun AddressAutocomplete(
    label: String,
    value: String,
    selection: AddressSelection? = null,
    onChange: (String, AddressSelection?) -> Unit,
    minLines: Int = 1,
    placeholder: String = "Adresse ou nom d'établissement…",
    service: AddressSearchService = addressSearchService
) {
    // The application context outlives the composable, so background saves launched below can
    // still use it after this screen leaves composition.
    val context = LocalContext.current.applicationContext
    val scope = rememberCoroutineScope()
    // Click handlers and dialog callbacks read currentOnChange, so they always call the caller's
    // latest lambda even though they were captured in earlier compositions.
    val currentOnChange by rememberUpdatedState(onChange)
    val activeSelection = validAddressSelection(value, selection)
    // A null query means the user has not typed since the last pick or since the field appeared,
    // so no suggestions or search run for it.
    val query = remember { mutableStateOf<String?>(null) }
    val suggestions = remember { mutableStateOf(listOf<NormalizedAddress>()) }
    val searchMessage = remember { mutableStateOf("") }
    val searching = remember { mutableStateOf(false) }
    // Set after a pick or an explicit clear, and reset on the next keystroke. It hides both
    // suggestions and the search message.
    val suppressSuggestions = remember { mutableStateOf(false) }
    val establishments = remember { mutableStateOf(defaultEstablishments()) }
    // rememberSaveable keeps the dialog and complement toggles across configuration changes. The
    // other state is lost there and rebuilt.
    val showManager = rememberSaveable { mutableStateOf(false) }
    val showComplement = rememberSaveable { mutableStateOf(false) }
    val storageError = remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        // Load the saved establishments off the main thread.
        establishments.value = withContext(Dispatchers.IO) { loadFavoriteEstablishments(context) }
    }

    val queryText = query.value ?: ""
    val baseValue = activeSelection?.baseText() ?: value
    // Suggestions appear only while the typed query still equals the field's displayed base text.
    // If the caller replaces value externally, they disappear even though query is still set.
    val visibleSuggestions = if (query.value != null && queryText.isNotBlank() && !suppressSuggestions.value && queryText == baseValue) mergeAddressSuggestions(queryText, establishments.value, suggestions.value) else emptyList()

    // A change to any key cancels the running search coroutine and starts a new one, so a slow
    // response for an older query never overwrites newer results.
    LaunchedEffect(query.value, value, suppressSuggestions.value, establishments.value) {
        // Clears results before every check so that an early return leaves no stale suggestions or
        // spinner.
        suggestions.value = emptyList(); searchMessage.value = ""; searching.value = false
        if (query.value == null || suppressSuggestions.value || queryText.isBlank() || queryText != baseValue) return@LaunchedEffect
        // When safeAddressQuery rejects the text, nothing is sent to the service. The hint appears
        // only once the key of the input reaches three characters.
        val safeQuery = safeAddressQuery(queryText) ?: run { if (addressKey(queryText).length >= 3) searchMessage.value = "Saisir uniquement une adresse ; les précisions restent dans le complément."; return@LaunchedEffect }
        // An exact match on an establishment name or alias skips the remote search. The local
        // match still shows through mergeAddressSuggestions.
        if (matchingEstablishments(queryText, establishments.value).any { establishment -> (establishment.aliases + establishment.name).any { addressKey(it) == addressKey(queryText) } }) return@LaunchedEffect
        // The only place searching becomes true is the callback passed here. It is reset right
        // after the call returns.
        val result = debouncedAddressSearch(service, safeQuery) { searching.value = true }
        suggestions.value = result.addresses; searching.value = false
        searchMessage.value = when {
            result.unavailable -> "Recherche d’adresse indisponible — saisie manuelle possible"
            result.addresses.isEmpty() -> "Aucune adresse trouvée"
            else -> ""
        }
    }
    Column(Modifier.fillMaxWidth()) {
        // The field shows the base text of the active selection rather than query, so a complement
        // never appears inside the address box.
        OutlinedTextField(baseValue, { textValue ->
            query.value = textValue; suppressSuggestions.value = false; suggestions.value = emptyList()
            // Every keystroke turns the input into a manual selection that keeps the existing
            // complement. Blank text sends an empty string with a null selection.
            val nextSelection = textValue.takeIf { it.isNotBlank() }?.let { AddressSelection(NormalizedAddress(it, source = "Saisie manuelle"), complement = activeSelection?.complement.orEmpty()) }
            currentOnChange(nextSelection?.text().orEmpty(), nextSelection)
        }, Modifier.fillMaxWidth().padding(bottom = 6.dp), label = { Text(label, fontWeight = FontWeight.Bold) }, placeholder = { Text(placeholder) }, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, autoCorrectEnabled = false), singleLine = minLines == 1, minLines = minLines, colors = jaldeZaFieldColors())
        if (searching.value) Text("Recherche de l’adresse…", color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
        visibleSuggestions.forEach { suggestion ->
            OutlinedButton({
                // The picked suggestion keeps the complement already entered by the user.
                val selected = suggestion.selection.copy(complement = activeSelection?.complement.orEmpty())
                query.value = null; suppressSuggestions.value = true; suggestions.value = emptyList(); searchMessage.value = ""
                currentOnChange(selected.text(), selected)
                suggestion.establishmentId?.let { id ->
                    val updated = establishments.value.map { if (it.id == id) it.copy(uses = (it.uses + 1).coerceAtMost(1_000_000), lastUsedAt = System.currentTimeMillis()) else it }
                    establishments.value = updated
                    scope.launch { withContext(Dispatchers.IO) { saveFavoriteEstablishments(context, updated) } }
                }
            }, Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(bottom = 4.dp)) {
                Column(Modifier.fillMaxWidth()) {
                    val title = suggestion.selection.establishmentName
                    Text(title.takeIf { it.isNotBlank() } ?: suggestion.selection.address.label, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                    if (title.isNotBlank()) Text(suggestion.selection.address.label, color = MaterialTheme.colorScheme.onSurface)
                    // Tells the user whether the suggestion came from the saved favourites or from
                    // the address search service.
                    Text(if (suggestion.establishmentId != null) "Établissement enregistré" else "Adresse IGN / BAN", fontSize = 11.sp)
                }
            }
        }
        if (searchMessage.value.isNotBlank() && !suppressSuggestions.value) Text(searchMessage.value, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
        // Offered only while there is a non-blank typed query whose suggestions are not yet
        // suppressed.
        if (query.value != null && !suppressSuggestions.value && queryText.isNotBlank()) TextButton({ suppressSuggestions.value = true; suggestions.value = emptyList() }) { Text("Effacer les suggestions") }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TextButton({ showManager.value = true }) { Text("★ Établissements") }
            // The button hides itself once the complement field is open or already holds text.
            if (!showComplement.value && activeSelection?.complement.isNullOrBlank()) TextButton({ showComplement.value = true }) { Text("+ Complément") }
        }
        // The complement field stays visible while it has text, even if the toggle was never
        // pressed, for example after state restoration.
        if (showComplement.value || !activeSelection?.complement.isNullOrBlank()) {
            OutlinedTextField(activeSelection?.complement.orEmpty(), { complement ->
                val source = activeSelection ?: AddressSelection(NormalizedAddress(value, source = "Saisie manuelle"))
                val nextSelection = source.copy(complement = complement)
                currentOnChange(nextSelection.text(), nextSelection)
            }, Modifier.fillMaxWidth(), label = { Text("Complément éventuel") }, supportingText = { Text("Optionnel ; non envoyé au service de géolocalisation.") }, colors = jaldeZaFieldColors())
        }
        if (storageError.value.isNotBlank()) Text(storageError.value, color = MaterialTheme.colorScheme.onSurface)
    Spacer(Modifier.height(10.dp)) }
    // Selecting from the dialog keeps the establishment's name on the selection and suppresses
    // suggestions, like a pick from the list.
    if (showManager.value) EstablishmentManager(establishments.value, activeSelection?.address, { showManager.value = false }, {
        val selected = AddressSelection(it.address, it.name, activeSelection?.complement.orEmpty())
        currentOnChange(selected.text(), selected)
        query.value = null; suppressSuggestions.value = true; showManager.value = false
    }, { updated ->
        scope.launch {
            val saved = withContext(Dispatchers.IO) { saveFavoriteEstablishments(context, updated) }
            // The shared list changes only after commit succeeds. On failure the dialog's edit is
            // dropped and an error shows below the field.
            if (saved) { establishments.value = updated; storageError.value = "" }
            else storageError.value = "Impossible d’enregistrer les établissements sur cet appareil."
        }
    })
}

@Composable
private fun EstablishmentManager(
    values: List<FavoriteEstablishment>,
    initialAddress: NormalizedAddress?,
    onDismiss: () -> Unit,
    onSelect: (FavoriteEstablishment) -> Unit,
    onSave: (List<FavoriteEstablishment>) -> Unit
) {
    // The form state lives only as long as the dialog, so it is reset each time the manager opens.
    val filter = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf<FavoriteEstablishment?>(null) }
    val name = remember { mutableStateOf("") }
    val aliases = remember { mutableStateOf("") }
    // New entries are prefilled from the address currently selected in the field, if there is one.
    val address = remember { mutableStateOf(initialAddress?.label ?: "") }
    val postcode = remember { mutableStateOf(initialAddress?.postcode ?: "") }
    val city = remember { mutableStateOf(initialAddress?.city ?: "") }
    val category = remember { mutableStateOf("Établissement") }
    val favorite = remember { mutableStateOf(true) }
    val editForm = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("Fermer") } },
        title = { Text("Établissements enregistrés") },
        text = {
            Column(Modifier.heightIn(max = 540.dp).verticalScroll(rememberScrollState())) {
                Text("Favoris locaux chiffrés. Ne pas enregistrer de nom de patient ni de domicile dans cette liste.")
                if (!editForm.value) {
                    OutlinedTextField(filter.value, { filter.value = it }, label = { Text("Rechercher") }, colors = jaldeZaFieldColors())
                    // Filtering matches the normalised filter text as a substring of the
                    // normalised name, aliases and address label joined together.
                    values.filter { addressKey(it.name + " " + it.aliases.joinToString(" ") + " " + it.address.label).contains(addressKey(filter.value)) }.forEach { establishment ->
                        OutlinedButton({ onSelect(establishment) }, Modifier.fillMaxWidth().heightIn(min = 56.dp)) {
                            Text(establishment.name, fontWeight = FontWeight.Bold)
                        }
                        TextButton({
                            // Editing copies every field of the entry into the form and remembers
                            // the entry, so saving keeps its id and usage counters.
                            editing.value = establishment; name.value = establishment.name; aliases.value = establishment.aliases.joinToString(", ")
                            address.value = establishment.address.label; postcode.value = establishment.address.postcode.orEmpty(); city.value = establishment.address.city.orEmpty()
                            category.value = establishment.category; favorite.value = establishment.favorite; editForm.value = true
                        }) { Text("Modifier ${establishment.name}") }
                    }
                    TextButton({
                        editing.value = null; name.value = ""; aliases.value = ""
                        address.value = initialAddress?.label ?: ""; postcode.value = initialAddress?.postcode ?: ""; city.value = initialAddress?.city ?: ""
                        category.value = "Établissement"; favorite.value = true; editForm.value = true
                    }, enabled = values.size < 100) { Text("+ Nouvel établissement") }
                } else {
                    OutlinedTextField(name.value, { name.value = it }, label = { Text("Nom") }, colors = jaldeZaFieldColors())
                    OutlinedTextField(aliases.value, { aliases.value = it }, label = { Text("Alias (séparés par des virgules)") }, colors = jaldeZaFieldColors())
                    OutlinedTextField(address.value, { address.value = it }, label = { Text("Adresse") }, colors = jaldeZaFieldColors())
                    OutlinedTextField(postcode.value, { postcode.value = it }, label = { Text("Code postal") }, colors = jaldeZaFieldColors())
                    OutlinedTextField(city.value, { city.value = it }, label = { Text("Ville") }, colors = jaldeZaFieldColors())
                    OutlinedTextField(category.value, { category.value = it }, label = { Text("Catégorie") }, colors = jaldeZaFieldColors())
                    Row {
                        Checkbox(favorite.value, { favorite.value = it })
                        Text("Favori")
                    }
                    Button({
                        val trimmedAddress = address.value.trim()
                        // Reuse the geocoded address (the edited establishment's, else the field's) when it was left unchanged.
                        val normalized = (editing.value?.address ?: initialAddress)?.takeIf { it.label == trimmedAddress && it.postcode == postcode.value.trim() && it.city == city.value.trim() } ?: NormalizedAddress(trimmedAddress, postcode = postcode.value.trim(), city = city.value.trim(), source = "Saisie manuelle")
                        val aliasList = aliases.value.split(",").map { it.trim() }.filter { it.isNotBlank() }
                        // A copy keeps id, uses and lastUsedAt. A new entry gets a random UUID
                        // with zero uses and a lastUsedAt of 0.
                        val entry = editing.value?.copy(name = name.value.trim(), aliases = aliasList, address = normalized, category = category.value.trim(), favorite = favorite.value)
                            ?: FavoriteEstablishment(UUID.randomUUID().toString(), name.value.trim(), aliasList, normalized, category.value.trim(), favorite.value, 0, 0L)
                        // Puts the saved entry first and drops its old copy by id. For example,
                        // editing the fourth of ten entries still gives ten entries, with the
                        // edited one at the front.
                        onSave((listOf(entry) + values.filterNot { it.id == entry.id }).take(100))
                        // The form closes right after onSave, before the asynchronous save reports
                        // its result.
                        editForm.value = false
                    }, enabled = name.value.isNotBlank() && address.value.isNotBlank() && city.value.isNotBlank() && postcode.value.length == 5) { Text("Enregistrer") }
                    TextButton({ editForm.value = false }) { Text("Annuler") }
                }
            }
        }
    )
}
