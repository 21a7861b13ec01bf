/*
 * Stores the bilan draft, its kept versions, the closed-bilan history and the active service as
 * encoded strings in a SharedPreferences. Draft reads and writes go through PrefsDraftStore, which
 * writes the four draft keys together. Saves and replacements pass through a single shared
 * DraftStorageCoordinator tied to a DraftWriteFence, so a caller holding an outdated generation
 * can be refused. Closing a bilan puts it first in a history capped at 50 entries, then replaces
 * the draft. Versions and history are JSON arrays of objects with "at" and "data" keys.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * These are preference key names. Renaming one leaves data already saved under the old name
 * unread.
 */
private const val DRAFT_KEY = "brouillon_bilan"
private const val DRAFT_SAVED_AT_KEY = "brouillon_enregistre_le"
private const val DRAFT_REVISIONS_KEY = "brouillon_versions"
private const val DRAFT_RASSUR_FENCE_KEY = "brouillon_rassur"
private const val HISTORY_KEY = "historique_bilans"
private const val ACTIVE_SERVICE_KEY = "service_ambulance_actif"

/** Le brouillon dans les préférences chiffrées : chaque état est écrit en un seul commit. */
internal class PrefsDraftStore(private val prefs: SharedPreferences) : AtomicDraftStore {
    /**
     * When a key is missing, the revisions fall back to "[]" so revisionsOf always gets a
     * parseable array, and savedAt reads 0L.
     */
    override fun read() = StoredDraftState(
        prefs.getString(DRAFT_KEY, null),
        prefs.getLong(DRAFT_SAVED_AT_KEY, 0L),
        prefs.getString(DRAFT_REVISIONS_KEY, null) ?: "[]",
        prefs.getString(DRAFT_RASSUR_FENCE_KEY, null),
    )

    /**
     * All four values go through one editor and commit(), which blocks until written and returns
     * whether it succeeded. A null string removes its key.
     */
    override fun commit(next: StoredDraftState) = prefs.edit()
        .putString(DRAFT_KEY, next.encoded)
        .putLong(DRAFT_SAVED_AT_KEY, next.savedAt)
        .putString(DRAFT_REVISIONS_KEY, next.revisions)
        .putString(DRAFT_RASSUR_FENCE_KEY, next.rassurFence)
        .commit()
}

/**
 * Every save path shares this one fence and coordinator, so generation checks always compare
 * against the same fence.
 */
internal val draftWriteFence = DraftWriteFence()
internal val draftStorageCoordinator = DraftStorageCoordinator(draftWriteFence)

fun currentDraftGeneration(): Long = draftWriteFence.capture()

/**
 * This returns null when no draft is stored, when decoding throws, or when the decoded object is
 * not a BilanData.
 */
fun loadDraft(prefs: SharedPreferences): BilanData? =
    PrefsDraftStore(prefs).read().encoded?.let { runCatching { decodeSerializable(it) as? BilanData }.getOrNull() }

/**
 * Sauvegarde automatique du bilan en cours, refusée pour une génération de brouillon périmée.
 * Un bilan clôturé rejoint l'historique et quitte les brouillons.
 */
fun saveBilanDraft(prefs: SharedPreferences, generation: Long, bilan: BilanData, awaitingDraftChoice: Boolean = false): Boolean {
    // One timestamp is shared by the history entry and the draft replacement.
    val now = System.currentTimeMillis()
    if (bilan.bilanCloture) {
        // Closing is refused before anything is written, either while the startup draft choice is
        // pending or when the generation is no longer current.
        if (awaitingDraftChoice || !draftWriteFence.isCurrent(generation)) return false
        // The new entry goes first so the history stays newest-first. At most 49 old entries
        // follow, so with 60 stored the oldest 11 are dropped and 50 remain.
        val history = JSONArray().put(JSONObject().put("at", now).put("data", encodeSerializable(bilan)))
        JSONArray(prefs.getString(HISTORY_KEY, null) ?: "[]").let { old ->
            for (i in 0 until minOf(old.length(), 49)) history.put(old.getJSONObject(i))
        }
        // The draft is replaced only after the history commit succeeds. A failed replace returns
        // false but leaves the new history entry written.
        return prefs.edit().putString(HISTORY_KEY, history.toString()).commit() &&
            draftStorageCoordinator.replace(PrefsDraftStore(prefs), generation, null, now, false, "cloture") != null
    }
    // bilanCloture is always false here, since closed bilans returned above.
    if (!mayAutosaveDraft(awaitingDraftChoice, bilan.bilanCloture)) return false
    return draftStorageCoordinator.save(PrefsDraftStore(prefs), generation, encodeSerializable(bilan), now)
}

/** Remplace le brouillon en cours par [bilan], l'ancien restant dans les versions ; rend la nouvelle génération. */
fun replaceBilanDraft(prefs: SharedPreferences, expected: Long?, bilan: BilanData, kind: String): Long? =
    draftStorageCoordinator.replace(PrefsDraftStore(prefs), expected, encodeSerializable(bilan), System.currentTimeMillis(), true, kind)

/** Les versions conservées du brouillon, la plus récente d'abord. */
internal fun draftRevisions(prefs: SharedPreferences): List<DraftRevision> = revisionsOf(PrefsDraftStore(prefs).read().revisions)

/** Les bilans clôturés sur cette tablette, le plus récent d'abord. */
internal fun closedBilanHistory(prefs: SharedPreferences): List<DraftRevision> = revisionsOf(prefs.getString(HISTORY_KEY, null) ?: "[]")

/**
 * The JSONArray constructor throws on malformed text, and a missing "data" or "at" key throws too.
 * Entries whose data does not decode to BilanData are skipped, and the stored order is kept.
 */
private fun revisionsOf(json: String): List<DraftRevision> {
    val history = JSONArray(json)
    return (0 until history.length()).mapNotNull { i ->
        val item = history.getJSONObject(i)
        (runCatching { decodeSerializable(item.getString("data")) }.getOrNull() as? BilanData)?.let { DraftRevision(item.getLong("at"), it) }
    }
}

/**
 * This is null when nothing is stored or when the stored value does not decode to
 * ActiveAmbuService.
 */
fun loadActiveAmbuService(context: Context): ActiveAmbuService? =
    securePrefs(context).getString(ACTIVE_SERVICE_KEY, null)
        ?.let { runCatching { decodeSerializable(it) as? ActiveAmbuService }.getOrNull() }

/**
 * A null service stores null, which removes the key. The result is the commit outcome.
 */
fun saveActiveAmbuService(context: Context, service: ActiveAmbuService?): Boolean =
    securePrefs(context).edit().putString(ACTIVE_SERVICE_KEY, service?.let { encodeSerializable(it) }).commit()
