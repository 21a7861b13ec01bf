package fr.jaldeza.app

import android.app.Activity
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.security.MessageDigest
import java.text.Normalizer
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.json.JSONObject

/** Une ligne de la liste RASSUR rattachée au véhicule, telle que le script de page la renvoie. */
internal data class RassurWatchCandidate(
    val number: String,
    val vehicle: String,
    val date: String,
    val status: String,
    val source: String,
)

/** Dernier état de la réception automatique, affiché par l'application. */
internal object RassurReceptionStatus {
    /**
     * Compose state, so screens reading it redraw when it changes.
     */
    var text by mutableStateOf("")
}

/**
 * Compared with rassurKey of the status, so entries are uppercase, without accents or spaces.
 */
internal val RASSUR_CLOSED_STATUSES = setOf("TERMINEE", "TERMINE", "ANNULEE", "ANNULE", "INDISPONIBLE")

/**
 * Décide quelles missions de la journée proposer pour le véhicule, une seule fois chacune.
 * Avec [silentBaseline], les missions déjà affichées au premier relevé complet sont mémorisées sans alerte.
 */
internal class RassurMissionWatchPolicy(
    private val vehicle: String,
    private val day: LocalDate,
    seen: Set<String>,
    private val silentBaseline: Boolean = true,
) {
    // Own copy: the caller's set is never changed, and insertion order is kept for remembered().
    private val seen = LinkedHashSet(seen)
    // Only what was remembered before (accepted, earlier watches) is refused; a mission offered now can still be accepted.
    private val known = seen.toSet()
    private var baselinePending = silentBaseline

    // SHA-256 of day and normalised number: the same number on another day gives another key.
    fun key(candidate: RassurWatchCandidate): String = rassurFingerprint("$day|${rassurMissionKey(candidate.number)}")

    // A blank number, an unreadable date (null ≠ day), a closed status or a key refused earlier
    // makes a line ineligible.
    fun eligible(candidate: RassurWatchCandidate): Boolean =
        rassurMissionKey(candidate.number).isNotEmpty() &&
            rassurExactVehicleMatches(vehicle, candidate.vehicle) &&
            rassurDate(candidate.date) == day &&
            rassurKey(candidate.status) !in RASSUR_CLOSED_STATUSES &&
            key(candidate) !in known

    /** Relève une liste ; rend la mission à proposer, déjà marquée comme vue. */
    fun observe(candidates: List<RassurWatchCandidate>, listed: Boolean = true): RassurWatchCandidate? {
        // A list that was not shown does not use up the silent baseline.
        if (!listed) return null
        val fresh = candidates.filter { eligible(it) && key(it) !in seen }
        if (baselinePending) {
            baselinePending = false
            // Every mission shown at the first complete read is remembered without an alert.
            fresh.forEach { seen += key(it) }
            return null
        }
        // One mission per read; the others come out on later reads.
        return fresh.firstOrNull()?.also { seen += key(it) }
    }

    /** Une mission reportée ou refusée pourra être proposée de nouveau. */
    fun retry(candidate: RassurWatchCandidate) {
        // A key remembered before this watch stays refused, even after retry.
        seen -= key(candidate)
    }

    fun resetBaseline() {
        baselinePending = silentBaseline
    }

    fun remembered(): Set<String> = seen.toSet()
}

/** Annonce vocale « Nouvelle mission SAMU ». */
internal class RassurMissionAlert(activity: Activity) : AutoCloseable {
    /**
     * Set by the engine's init callback; until then announce() returns false.
     */
    private var ready = false
    private val speech = TextToSpeech(activity.applicationContext) { status ->
        ready = status == TextToSpeech.SUCCESS
    }

    fun announce(): Boolean {
        if (!ready) return false
        speech.language = Locale.FRANCE
        // QUEUE_FLUSH cuts off whatever is being spoken.
        return speech.speak("Nouvelle mission SAMU", TextToSpeech.QUEUE_FLUSH, null, "rassur-mission") == TextToSpeech.SUCCESS
    }

    fun silence() {
        speech.stop()
    }

    override fun close() {
        // The engine is released; this alert cannot speak again.
        speech.shutdown()
    }
}

/**
 * 64 lowercase hex characters.
 */
internal fun rassurFingerprint(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

/** Majuscules sans accents, lettres et chiffres seuls (« Terminée » → « TERMINEE »). */
internal fun rassurKey(value: String): String =
    Normalizer.normalize(value, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
        .uppercase(Locale.ROOT).replace(Regex("[^A-Z0-9]"), "")

/** Comme le script de page : le libellé exact du véhicule, sans rapprochement de numéro. */
internal fun rassurExactVehicleMatches(configured: String, value: String): Boolean {
    // A blank configured vehicle matches nothing.
    val wanted = rassurKey(configured)
    return wanted.isNotEmpty() && wanted == rassurKey(value)
}

internal fun rassurMissionKey(number: String): String =
    number.replace(Regex("\\s+"), " ").trim().uppercase(Locale.ROOT)

internal fun rassurDate(value: String): LocalDate? {
    // The first date-like part of the text is used; patterns are tried in order and the first that
    // parses wins, e.g. "05/03/2024 10:00" → 5 March 2024.
    val day = Regex("\\d{1,4}[/.-]\\d{1,2}[/.-]\\d{1,4}").find(value)?.value ?: return null
    return listOf("d/M/uuuu", "d.M.uuuu", "d-M-uuuu", "uuuu-M-d").firstNotNullOfOrNull { pattern ->
        runCatching { LocalDate.parse(day, DateTimeFormatter.ofPattern(pattern)) }.getOrNull()
    }
}

/** Le libellé RASSUR enregistré pour le véhicule de service, sinon celui du service. */
internal fun rassurAutomaticVehicle(selectedVehicle: String, storedVehicle: String): String =
    storedVehicle.trim().ifEmpty { selectedVehicle.trim() }

/** Identifiant du bilan que la réception peut remplir : seulement un bilan encore vierge. */
internal fun rassurDraftId(bilan: BilanData): String? =
    if (bilan.numeroIntervention.isBlank() && bilan.nom.isBlank() && bilan.prenom.isBlank() && bilan.motif.isBlank()) {
        // The id comes from the blank bilan's full contents, so it changes as soon as the bilan
        // does.
        rassurFingerprint(encodeSerializable(bilan))
    } else null

/** Recopie dans le bilan la fiche acceptée (JSON du script de page). */
internal fun rassurMissionBilan(bilan: BilanData, payload: String): BilanData? {
    // Payload that is not a JSON object gives null; missing fields read as empty strings.
    val json = runCatching { JSONObject(payload) }.getOrNull() ?: return null
    val mission = LomacoMissionImport(
        numeroIntervention = json.optString("numeroIntervention"),
        nom = json.optString("nom"),
        prenom = json.optString("prenom"),
        dateNaissance = json.optString("dateNaissance"),
        lieuIntervention = json.optString("lieuIntervention"),
        destination = json.optString("destination"),
        motif = json.optString("motif"),
        heureAppel = json.optString("heureAppel"),
        vehicule = json.optString("vehicule"),
        observations = json.optString("observations"),
    )
    // Neither a number nor a name: nothing worth importing.
    if (mission.numeroIntervention.isBlank() && mission.nom.isBlank()) return null
    // A blank imported field keeps the bilan's value; vehicle and observations are not copied.
    return bilan.copy(
        numeroIntervention = mission.numeroIntervention.ifBlank { bilan.numeroIntervention },
        nom = mission.nom.ifBlank { bilan.nom },
        prenom = mission.prenom.ifBlank { bilan.prenom },
        dateNaissance = normalizeAmbuDate(mission.dateNaissance).ifBlank { bilan.dateNaissance },
        lieuIntervention = mission.lieuIntervention.ifBlank { bilan.lieuIntervention },
        destination = mission.destination.ifBlank { bilan.destination },
        motif = mission.motif.ifBlank { bilan.motif },
        heureAppel = mission.heureAppel.ifBlank { bilan.heureAppel },
    )
}
