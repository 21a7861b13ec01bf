/*
 * Turns typed text into address suggestions. The text is screened by safeAddressQuery,
 * addressSearchUrl builds the geocoder query from it, and parseAddressResponse converts the
 * GeoJSON reply into NormalizedAddress values. mergeAddressSuggestions ranks matching favorite
 * establishments ahead of those remote results. addressKey is the one normalization used for
 * matching, deduplication and word screening, so changing it changes all three.
 */
package fr.jaldeza.app

import java.net.URLEncoder
import java.text.Normalizer
import java.util.Locale

import kotlinx.coroutines.delay

import org.json.JSONObject

/**
 * Created once, on first access, and shared by every caller.
 */
val addressSearchService: AddressSearchService by lazy { IgnAddressSearchService() }

// A stored selection only applies while the field still shows its text.
fun validAddressSelection(value: String, selection: AddressSelection?): AddressSelection? = selection?.takeIf { it.text() == value }

/**
 * Lowercases, strips accents and collapses every other character run to one space, e.g. "Hôpital
 * Zuydcoote!" becomes "hopital zuydcoote".
 */
fun addressKey(text: String): String = Normalizer.normalize(text.lowercase(Locale.FRANCE), Normalizer.Form.NFD).replace("\\p{M}+".toRegex(), "").replace("[^a-z0-9]+".toRegex(), " ").trim()

// Input that looks like contact details, dates or medical/personal data is never sent to the geocoder.
private val sensitiveSearchText = Regex("(?i)(https?://|@|\\b(?:0[1-9](?:[ .-]?\\d{2}){4})\\b|\\b\\d{2}[/.-]\\d{2}[/.-]\\d{4}\\b)")
/**
 * Matched against addressKey output, so the words are written without accents, e.g. "Diabète" is
 * caught as "diabete".
 */
private val sensitiveSearchWords = Regex("\\b(patient|patiente|monsieur|madame|antecedents?|traitements?|diagnostic|pathologie|douleur|infarctus|diabete|glycemie|saturation|observations?|dossier|telephone|hta|avc|ne le|nee le)\\b")
fun safeAddressQuery(text: String): String? {
    val query = text.trim().replace(Regex("\\s+"), " ")
    val safeKey = addressKey(query)
    // Rejects text longer than 180 characters or with fewer than 3 letters or digits after
    // normalization, e.g. "12" or "à". Null means no request should be made.
    if (query.length > 180 || safeKey.count { it.isLetterOrDigit() } < 3 || sensitiveSearchText.containsMatchIn(query) || sensitiveSearchWords.containsMatchIn(safeKey)) return null
    return query
}

fun addressSearchUrl(query: String, bias: AddressBias? = null): String {
    // Callers must handle this exception when the text fails the screen.
    val safeQuery = safeAddressQuery(query) ?: throw IllegalArgumentException("Saisie non adaptée à une recherche d'adresse")
    // Coordinates are appended only when bias passes valid(); otherwise the search has no position
    // hint.
    val spatialBias = bias?.takeIf { it.valid() }?.let { "&lat=${it.latitude}&lon=${it.longitude}" }.orEmpty()
    return "https://data.geopf.fr/geocodage/search?q=${URLEncoder.encode(safeQuery, "UTF-8")}&index=address&autocomplete=1&limit=5$spatialBias"
}

fun parseAddressResponse(body: String): List<NormalizedAddress> {
    // The size is checked before parsing: 256 * 1024 = 262144 characters.
    if (body.length > 256 * 1024) throw IllegalArgumentException("Réponse trop volumineuse")
    val root = JSONObject(body)
    if (root.optString("type") != "FeatureCollection") throw IllegalArgumentException("Réponse inattendue")
    val features = root.getJSONArray("features")
    // At most the first 50 features are read. Malformed entries and entries without a label are
    // skipped, duplicate labels keep their first occurrence, and the result holds five at most.
    return (0 until minOf(features.length(), 50)).mapNotNull { index ->
        fun value(document: JSONObject, name: String) = document.optString(name).takeIf { it != "null" }.orEmpty().trim().take(240)
        val feature = features.optJSONObject(index) ?: return@mapNotNull null
        val properties = feature.optJSONObject("properties") ?: return@mapNotNull null
        val label = value(properties, "label")
        if (label.isBlank()) return@mapNotNull null
        val geometry = feature.optJSONObject("geometry")
        val coordinates = geometry?.takeIf { it.optString("type") == "Point" }?.optJSONArray("coordinates")
        // GeoJSON order is [longitude, latitude]; a position is kept only when both are valid.
        val longitude = coordinates?.optDouble(0)?.takeIf { it.isFinite() && it in -180.0..180.0 }
        val latitude = coordinates?.optDouble(1)?.takeIf { it.isFinite() && it in -90.0..90.0 }
        // The constructor takes latitude before longitude, matching the numbers in
        // defaultEstablishments.
        NormalizedAddress(label, value(properties,"housenumber"), value(properties,"street"), value(properties,"postcode"), value(properties,"city"), value(properties,"citycode"), if (longitude != null) latitude else null, if (latitude != null) longitude else null, value(properties,"banId"), value(properties,"id"))
    }.distinctBy { addressKey(it.label) }.take(5)
}

fun defaultEstablishments(): List<FavoriteEstablishment> = listOf(
    FavoriteEstablishment("chd", "Centre Hospitalier de Dunkerque — Hôpital Alexandra Lepève", listOf("CHD", "CH Dunkerque", "Hôpital Dunkerque"), NormalizedAddress("130 Avenue Louis Herbeaux 59240 Dunkerque", "130", "Avenue Louis Herbeaux", "59240", "Dunkerque", "59183", 51.038131, 2.395508, "f6d9b86d-9513-4422-a2d2-03d49af0f04e", "59183_2589_00130"), "Hôpital"),
    FavoriteEstablishment("hmz", "Hôpital Maritime de Zuydcoote", listOf("HMZ", "Hôpital Zuydcoote"), NormalizedAddress(label = "Boulevard Vancauwenberghe 59123 Zuydcoote", street = "Boulevard Vancauwenberghe", postcode = "59123", city = "Zuydcoote", source = "Établissement — site officiel"), "Hôpital")
)

fun matchingEstablishments(query: String, items: List<FavoriteEstablishment>): List<FavoriteEstablishment> {
    val key = addressKey(query)
    // A blank key keeps every item. Otherwise each word of the key must appear inside one alias,
    // name or label key, e.g. "ch dunk" matches "ch dunkerque".
    return items.filter { item ->
        key.isBlank() || (item.aliases + item.name + item.address.label).any { addressKey(it).let { candidate -> key.split(' ').all(candidate::contains) } }
    }.sortedWith(compareByDescending<FavoriteEstablishment> { (it.aliases + it.name).any { alias -> addressKey(alias) == key } && it.favorite }.thenByDescending { (it.aliases + it.name).any { alias -> addressKey(alias) == key } }.thenByDescending { it.favorite }.thenByDescending { it.lastUsedAt }.thenByDescending { it.uses }.thenBy { it.name }).take(5)
}

fun mergeAddressSuggestions(query: String, favorites: List<FavoriteEstablishment>, remote: List<NormalizedAddress>): List<AddressSuggestion> {
    val local = matchingEstablishments(query, favorites).map { AddressSuggestion(AddressSelection(it.address, it.name), it.id) }
    val crossSourceDuplicates = local.map { addressKey(it.selection.address.label) }.toSet()
    // A remote address whose label key equals a local label is dropped, so the establishment entry
    // wins.
    val rawCandidates = local + remote.filter { addressKey(it.label) !in crossSourceDuplicates }.map { AddressSuggestion(AddressSelection(it)) }
    // Local suggestions come first, so they fill the five slots before remote ones.
    return rawCandidates.distinctBy { it.establishmentId ?: addressKey(it.selection.address.label) }.take(5)
}

suspend fun debouncedAddressSearch(service: AddressSearchService, query: String, onSearching: () -> Unit): AddressSearchResult {
    // If the caller's coroutine is cancelled during this wait, delay throws CancellationException
    // and neither onSearching nor search runs.
    delay(400)
    onSearching()
    return service.search(query)
}
