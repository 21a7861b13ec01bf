/*
 * Persists the operational records (vehicle and material checks, anomalies, closed services and
 * the crew directory) as serialized lists in the secure preferences, one key per kind, and derives
 * check states and issue counts from them. Each save reads the whole list back, edits it in memory
 * and writes the whole list again, keeping only the newest records. Lists are stored oldest first,
 * so "latest" lookups take the last match. The issue-counting and expiry rules feed the history
 * and quality screens. Closing a service moves it from the active slot into the history.
 */
package fr.jaldeza.app

import android.content.Context
import android.os.Handler
import java.io.Serializable
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.time.temporal.ChronoUnit

/**
 * Each key holds one serialized list of a single record type, so renaming a key leaves what was
 * stored under the old one unread.
 */
private const val VEHICLE_CONTROLS_KEY = "controles_vehicule"
private const val MATERIAL_CONTROLS_KEY = "controles_materiel"
private const val ANOMALIES_KEY = "anomalies_operationnelles"
private const val SERVICE_HISTORY_KEY = "historique_services"
private const val CREW_DIRECTORY_KEY = "annuaire_equipage"
/**
 * Cap per key: saveRecords keeps the last 200 entries, so saving a 201st drops the oldest. Counts
 * drawn from these lists cover at most this many records.
 */
private const val KEPT_RECORDS = 200

/** Runs [action] on the main thread (the screens' states are written there); the closures call it as `updateUi(context, …)`. */
fun updateUi(context: Context, action: () -> Unit) {
    // Posts the action instead of running it inline, so even a caller already on the main thread
    // sees it run later, after the current message.
    Handler(context.mainLooper).post(action)
}

/**
 * The cast to List<T> is unchecked, so a stored list of another element type loads without error
 * and fails only where an element is used. A missing key, undecodable text or a non-list value
 * gives an empty list.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> loadRecords(context: Context, key: String): List<T> =
    securePrefs(context).getString(key, null)
        ?.let { runCatching { decodeSerializable(it) as? List<T> }.getOrNull() }
        .orEmpty()

/**
 * takeLast keeps the newest 200 in a concrete ArrayList. commit() writes synchronously and returns
 * whether it succeeded, and any exception while encoding or writing also yields false.
 */
private fun <T : Serializable> saveRecords(context: Context, key: String, records: List<T>): Boolean = runCatching {
    securePrefs(context).edit().putString(key, encodeSerializable(ArrayList(records.takeLast(KEPT_RECORDS)))).commit()
}.getOrDefault(false)

fun loadVehicleControls(context: Context): List<OperationalVehicleControl> = loadRecords(context, VEHICLE_CONTROLS_KEY)

fun loadMaterialControls(context: Context): List<OperationalMaterialControl> = loadRecords(context, MATERIAL_CONTROLS_KEY)

/** A control saved again (same id) replaces its earlier version. */
fun saveVehicleControl(context: Context, control: OperationalVehicleControl): Boolean =
    saveRecords(context, VEHICLE_CONTROLS_KEY, loadVehicleControls(context).filterNot { it.id == control.id } + control)

/**
 * As for vehicle checks, the earlier version is removed and the new one is appended at the end,
 * which is what lets latestMaterialControlFor's lastOrNull find it.
 */
fun saveMaterialControl(context: Context, control: OperationalMaterialControl): Boolean =
    saveRecords(context, MATERIAL_CONTROLS_KEY, loadMaterialControls(context).filterNot { it.id == control.id } + control)

/**
 * Both label and registration must match after trimming, ignoring case; for example " vsl 2 "
 * matches "VSL 2".
 */
private fun sameVehicle(vehicle: String, registration: String, otherVehicle: String, otherRegistration: String) =
    vehicle.trim().equals(otherVehicle.trim(), ignoreCase = true) &&
        registration.trim().equals(otherRegistration.trim(), ignoreCase = true)

/**
 * Records sit in save order, so lastOrNull returns the most recently saved check for that service
 * and vehicle, or null when none exists.
 */
fun latestVehicleControlFor(context: Context, vehicle: String, registration: String, serviceId: String): OperationalVehicleControl? =
    loadVehicleControls(context).lastOrNull { it.serviceId == serviceId && sameVehicle(vehicle, registration, it.vehicle, it.registration) }

fun latestMaterialControlFor(context: Context, vehicle: String, registration: String, serviceId: String): OperationalMaterialControl? =
    loadMaterialControls(context).lastOrNull { it.serviceId == serviceId && sameVehicle(vehicle, registration, it.vehicle, it.registration) }

fun loadOperationalAnomalies(context: Context): List<OperationalAnomaly> = loadRecords(context, ANOMALIES_KEY)

/**
 * Overwrites the whole stored list with the given one, trimmed to the newest 200.
 */
fun saveOperationalAnomalies(context: Context, anomalies: List<OperationalAnomaly>): Boolean =
    saveRecords(context, ANOMALIES_KEY, anomalies)

/** Adds the new anomalies, except those already open for the same vehicle with the same text. */
fun mergeOperationalAnomalies(existing: List<OperationalAnomaly>, added: List<OperationalAnomaly>): List<OperationalAnomaly> {
    // The key also includes the category, so the same text under another category is kept.
    // Comparison ignores case and surrounding spaces.
    fun key(anomaly: OperationalAnomaly) = listOf(anomaly.vehicle.trim().lowercase(), anomaly.category.trim().lowercase(), anomaly.description.trim().lowercase())
    // Only unresolved anomalies block a duplicate; a resolved one with the same key lets the same
    // text be reported again.
    val open = existing.filterNot { it.resolved }.map(::key).toMutableSet()
    // add() returns false for a key already in the set, so repeats inside added are dropped after
    // the first. Blank descriptions are never added.
    return existing + added.filter { it.description.isNotBlank() && open.add(key(it)) }
}

/** "expired", "soon" (30 days or less), "invalid", "ok", or "" when no date is entered. */
fun operationalExpiryState(expiration: String, today: LocalDate = LocalDate.now()): String {
    // Blank means no date was entered, which materialControlIssueCount does not count as an issue.
    if (expiration.isBlank()) return ""
    val text = expiration.trim()
    // Strict parsing with "uuuu" rejects impossible days such as 31/02. If the full date fails, a
    // month-year entry is tried and taken as that month's last day, so it stays valid until the
    // month ends.
    val date = runCatching { LocalDate.parse(text, DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT)) }
        .recoverCatching { YearMonth.parse(text, DateTimeFormatter.ofPattern("MM/uuuu").withResolverStyle(ResolverStyle.STRICT)).atEndOfMonth() }
        .getOrNull() ?: return "invalid"
    // A date equal to today is "soon" (0 days). One 30 days ahead is still "soon"; one 31 days
    // ahead is "ok".
    return when {
        date.isBefore(today) -> "expired"
        ChronoUnit.DAYS.between(today, date) <= 30 -> "soon"
        else -> "ok"
    }
}

/** Consumables carry an expiry date to check. */
fun operationalItemNeedsExpiry(item: OperationalMaterialItem): Boolean = item.consumable

/** The same points as the material check's anomalies. */
fun materialControlIssueCount(control: OperationalMaterialControl): Int =
    control.items.count { !it.present } +
        control.items.filter(::operationalItemNeedsExpiry).count { operationalExpiryState(it.expiration) in setOf("expired", "soon", "invalid") } +
        listOf(control.dsaAutoTest, control.ecgTechnicalTest, control.tabletTechnicalTest).count { it == "Anomalie" } +
        listOf(control.oxygenAvailableVerified, control.oxygenFlow15LitresVerified).count { !it }

/**
 * Counts the unticked boxes among the eight vehicle points, giving 0 to 8; a check with no box
 * ticked counts 8.
 */
fun vehicleControlIssueCount(control: OperationalVehicleControl): Int =
    with(control) { listOf(documents, lights, warningLights, siren, tires, fuel, cleanliness, bodywork).count { !it } }

/** The report under which a check PDF is filed by the server and the Centre des envois. */
fun operationalControlBilan(createdAt: String, vehicle: String, controlTitle: String): BilanData =
    BilanData(date = createdAt.take(10), numeroIntervention = "$controlTitle — $vehicle", motif = controlTitle, nom = vehicle)

/**
 * Blank vehicle or registration parts are dropped before joining, so no empty segment or dangling
 * separator appears.
 */
fun operationalMaterialVehicleTitle(vehicle: String, registration: String): String =
    listOf("Contrôle matériel et véhicule", vehicle.trim(), registration.trim()).filter { it.isNotBlank() }.joinToString(" — ")

/** Default ASSU equipment list (category A / type B), consumables with an expiry date. */
fun defaultOperationalMaterialItems(): List<OperationalMaterialItem> = listOf(
    OperationalMaterialItem("o2", "Oxygène", "Bouteilles d'oxygène et détendeur"),
    OperationalMaterialItem("bavu", "Ventilation", "BAVU adulte et pédiatrique"),
    OperationalMaterialItem("aspi", "Ventilation", "Aspirateur de mucosités"),
    OperationalMaterialItem("dsa", "Cardiologie", "Défibrillateur (DSA)"),
    OperationalMaterialItem("tension", "Surveillance", "Tensiomètre et oxymètre"),
    OperationalMaterialItem("glyc", "Surveillance", "Lecteur de glycémie"),
    OperationalMaterialItem("collier", "Immobilisation", "Colliers cervicaux"),
    OperationalMaterialItem("matelas", "Immobilisation", "Matelas immobilisateur à dépression"),
    OperationalMaterialItem("attelles", "Immobilisation", "Attelles"),
    OperationalMaterialItem("masques", "Consommables", "Masques haute concentration", consumable = true),
    OperationalMaterialItem("pansements", "Consommables", "Pansements compressifs", consumable = true),
    OperationalMaterialItem("serum", "Consommables", "Sérum physiologique", consumable = true),
    OperationalMaterialItem("couverture", "Consommables", "Couvertures de survie", consumable = true),
)

/** Closed services, the latest first. */
fun loadServiceHistory(context: Context): List<ActiveAmbuService> = loadRecords<ActiveAmbuService>(context, SERVICE_HISTORY_KEY).asReversed()

/** Ends the service: it joins the history and is no longer the active one. */
fun closeActiveAmbuService(context: Context, service: ActiveAmbuService): ActiveAmbuService? {
    // An end time already set is kept; only a blank one is replaced by the current time.
    val closed = service.copy(actif = false, heureFinReelle = service.heureFinReelle.ifBlank { currentTime() })
    // Any earlier history entry with the same id is replaced, so closing the same service twice
    // does not duplicate it.
    val history = loadRecords<ActiveAmbuService>(context, SERVICE_HISTORY_KEY).filterNot { it.id == closed.id } + closed
    // The history is written first, and the active slot is cleared only if that write succeeded.
    // Null means either step failed; when only the clearing fails, the service is already in the
    // history.
    return closed.takeIf { saveRecords(context, SERVICE_HISTORY_KEY, history) && saveActiveAmbuService(context, null) }
}

fun loadServiceCrewDirectory(context: Context): List<ServiceCrewMember> = loadRecords(context, CREW_DIRECTORY_KEY)

/**
 * Members pass through serviceCrewDirectoryEntries before the last 200 are kept.
 */
fun saveServiceCrewDirectory(context: Context, members: List<ServiceCrewMember>): Boolean =
    saveRecords(context, CREW_DIRECTORY_KEY, serviceCrewDirectoryEntries(members))
