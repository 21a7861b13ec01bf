/*
 * Watches page snapshots for new SAMU missions assigned to one vehicle, alerts once per new
 * mission, and gates an action on a chain of list and detail checks. configure() must run first:
 * it stores the vehicle binding, loads the day's set of seen missions and creates the policy, and
 * until then snapshot() ignores every payload. snapshot() routes each payload by its state: list
 * pages either feed the policy or re-check the chosen mission, detail pages confirm it, and
 * accepts() passes the final payload only after that confirmation. Any mismatch, timeout, day
 * change or storage failure calls stop(), which drops the policy so watching stays off until
 * configure() runs again.
 */
package fr.jaldeza.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.ZoneId

/**
 * refresh is called after activation and after a mission is chosen, so the page is read again;
 * performAction is called when the list check passes and again when the detail page is verified.
 */
internal class RassurWatchController(
    private val activity: Activity,
    private val sourceVehicle: String,
    private val refresh: () -> Unit,
    private val performAction: () -> Unit
) : AutoCloseable {
    val statusView: TextView = TextView(activity)
    var exactVehicle = ""
        private set
    /**
     * Non-blank means the controller is following this one mission, and list pages are re-checked
     * instead of being watched for new missions.
     */
    var selectedNumber = ""
        private set

    /**
     * Paris calendar date of activation; it is part of seenKey, so the seen set starts empty each
     * new day, and snapshot() stops once the date differs.
     */
    private var day = LocalDate.now(ZoneId.of("Europe/Paris"))
    private val alerts = RassurMissionAlert(activity)
    private val prefs = securePrefs(activity)
    /**
     * Keyed by the source vehicle's fingerprint, so each source recalls its own last entered
     * vehicle.
     */
    private val bindingKey = "rassur_watch_binding_${rassurFingerprint(sourceVehicle)}"
    private var seenKey = ""
    private var policy: RassurMissionWatchPolicy? = null
    private var dialog: AlertDialog? = null
    /**
     * elapsedRealtime when performAction was triggered from the list; 0 means no opening is
     * pending, and more than 15,000 ms without a detail page stops the watch.
     */
    private var openingAt = 0L
    private var visible = false
    private var detailVerified = false
    /**
     * Last set written to prefs, compared against so an unchanged set is not written again.
     */
    private var persistedSeen = emptySet<String>()

    init {
        statusView.text = "Veille SAMU désactivée"
        statusView.setTextColor(Color.WHITE)
        statusView.setBackgroundColor(Color.rgb(5, 37, 69))
        statusView.setPadding(20, 12, 20, 12)
    }

    fun configure() {
        val input = EditText(activity).apply {
            setSingleLine(true)
            hint = "Libellé ou code exact du véhicule dans RASSUR"
            // Prefills the stored binding, or sourceVehicle when none is stored.
            setText(prefs.getString(bindingKey, sourceVehicle).orEmpty())
        }
        val warning = TextView(activity).apply {
            text = "Mode pilote : page RASSUR visible uniquement. " +
                "Utilisez une session autorisée. Les missions déjà affichées au démarrage " +
                "ne déclenchent pas d'alerte. La voix dit seulement : Nouvelle mission SAMU. " +
                "Cette veille ne remplace pas le canal d'engagement du SAMU."
            setPadding(12, 12, 12, 12)
        }
        AlertDialog.Builder(activity)
            .setTitle("Activer la veille SAMU")
            .setView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(warning)
                addView(input)
            })
            .setNegativeButton("Annuler") { _, _ -> activity.finish() }
            .setPositiveButton("ACTIVER") { _, _ ->
                exactVehicle = input.text.toString().trim()
                // Rejects blank input, input over 100 characters, and input whose rassurKey is
                // empty; stop() leaves policy null, so snapshots stay ignored.
                if (exactVehicle.length !in 1..100 || rassurKey(exactVehicle).isEmpty()) {
                    stop("Code véhicule invalide. Relancez la veille.")
                    return@setPositiveButton
                }
                // Re-read at activation, so a dialog left open past midnight still uses the
                // current date.
                day = LocalDate.now(ZoneId.of("Europe/Paris"))
                seenKey = "rassur_watch_seen_${rassurFingerprint("$day|$exactVehicle")}"
                // commit() writes synchronously; on failure the watch stops before any policy
                // exists.
                if (!prefs.edit().putString(bindingKey, exactVehicle).commit()) {
                    stop("Enregistrement impossible : veille arrêtée.")
                    return@setPositiveButton
                }
                // Copied with toSet so later comparisons do not use the preference's own set
                // instance.
                persistedSeen = prefs.getStringSet(seenKey, emptySet())
                    .orEmpty()
                    .toSet()
                policy = RassurMissionWatchPolicy(exactVehicle, day, persistedSeen)
                statusView.text = "Veille SAMU : initialisation silencieuse — véhicule $exactVehicle"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    activity.checkSelfPermission(
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The permission result is not awaited; refresh() runs either way.
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        59_301
                    )
                }
                refresh()
            }
            .setOnCancelListener { activity.finish() }
            .show()
    }

    fun resume() {
        visible = true
    }

    /**
     * Drops any open dialog and pending selection, and resets the policy baseline, matching the
     * status text about a silent new starting point on return.
     */
    fun pause() {
        visible = false
        dialog?.dismiss()
        dialog = null
        alerts.silence()
        selectedNumber = ""
        openingAt = 0L
        detailVerified = false
        policy?.resetBaseline()
        if (policy != null) {
            statusView.text = "Veille en pause ; nouveau point de départ silencieux au retour."
        }
    }

    fun snapshot(rawResult: String?) {
        // A shown dialog blocks further snapshots, so a second alert cannot stack while the user
        // decides.
        if (!visible || !activity.hasWindowFocus() || dialog != null || policy == null) {
            return
        }
        if (LocalDate.now(ZoneId.of("Europe/Paris")) != day) {
            stop("Changement de journée : relancez la veille.")
            return
        }
        // Null or oversized results are ignored without stopping the watch.
        if (rawResult == null || rawResult.length > 100_000) {
            return
        }
        // The raw result is a JSON string literal; wrapping it in brackets and reading element 0
        // decodes it, then that text is parsed as an object. A raw
        // "\"{\\\"state\\\":\\\"list\\\"}\"" gives {"state":"list"}.
        val payload = runCatching {
            JSONArray("[$rawResult]").optString(0)
        }.getOrNull()?.let { wrapped ->
            runCatching { JSONObject(wrapped) }.getOrNull()
        } ?: return

        when (payload.optString("state")) {
            "login" -> {
                // Keeps the policy but resets the baseline and selection, so watching resumes
                // after login.
                policy?.resetBaseline()
                selectedNumber = ""
                openingAt = 0L
                detailVerified = false
                statusView.text = "Veille suspendue : connectez-vous à RASSUR."
            }
            "list" -> handleList(payload)
            "detail" -> {
                // A detail page with no chosen mission is ignored.
                if (selectedNumber.isBlank()) {
                    return
                }
                // Both the mission key and the exact vehicle must match; any mismatch stops the
                // whole watch, not just this mission.
                if (rassurMissionKey(payload.optString("number")) !=
                    rassurMissionKey(selectedNumber) ||
                    !rassurExactVehicleMatches(exactVehicle, payload.optString("vehicle"))
                ) {
                    stop("Fiche détaillée non vérifiable : recopie automatique bloquée.")
                } else {
                    // This flag is what lets accepts() pass later payloads.
                    detailVerified = true
                    performAction()
                }
            }
            else -> {
                // Page non reconnue : tour observé sans aucune mission.
                policy?.observe(emptyList(), false)
                // With openingAt at 100,000 ms, a snapshot at 115,001 ms on an unrecognized page
                // stops the watch.
                if (
                    openingAt > 0L &&
                    SystemClock.elapsedRealtime() - openingAt > 15_000L
                ) {
                    stop("Ouverture non confirmée : recopie automatique bloquée.")
                }
            }
        }
    }

    private fun handleList(payload: JSONObject) {
        val activePolicy = policy ?: return
        val array = payload.optJSONArray("candidates") ?: return
        // Oversized lists stop the watch rather than being truncated.
        if (array.length() > 100) {
            stop("Liste trop importante : recopie manuelle requise.")
            return
        }
        val candidates = buildList {
            for (i in 0 until array.length()) {
                // Non-object entries are skipped and never reach the checks below.
                val item = array.optJSONObject(i) ?: continue
                add(
                    RassurWatchCandidate(
                        number = item.optString("number"),
                        vehicle = item.optString("vehicle"),
                        date = item.optString("date"),
                        status = item.optString("status"),
                        source = item.optString("source")
                    )
                )
            }
        }
        // While following a mission, observe() is not called, so no new alert can fire.
        if (selectedNumber.isNotBlank()) {
            // Once an opening is pending, list pages only wait for the detail page, up to 15,000
            // ms.
            if (openingAt > 0L) {
                if (SystemClock.elapsedRealtime() - openingAt > 15_000L) {
                    stop("Ouverture non confirmée : veille arrêtée.")
                }
                return
            }
            val sameVehicle = candidates.filter {
                rassurExactVehicleMatches(exactVehicle, it.vehicle)
            }
            val todayVehicle = sameVehicle.filter {
                rassurDate(it.date) == day &&
                    rassurKey(it.status) !in RASSUR_CLOSED_STATUSES
            }
            // Toute la liste doit être lisible pour autoriser l'action.
            val listReadable = candidates.all {
                it.number.isNotBlank() && rassurDate(it.date) != null
            }
            val eligible = todayVehicle.filter(activePolicy::eligible)
            // Exactly one open mission today for this vehicle, a fully readable list, and exactly
            // one eligible entry equal to the chosen number are required; two open entries for the
            // vehicle stop the watch even if one is the chosen mission.
            if (
                todayVehicle.size != 1 ||
                !listReadable ||
                eligible.size != 1 ||
                rassurMissionKey(eligible.single().number) !=
                rassurMissionKey(selectedNumber)
            ) {
                stop("Affectation modifiée ou ambiguë : recopie bloquée.")
            } else {
                // Starts the 15,000 ms window in which a matching detail page must appear.
                openingAt = SystemClock.elapsedRealtime()
                performAction()
            }
            return
        }

        // Returns the mission to alert for, or null when there is none.
        val next = activePolicy.observe(candidates)
        val remembered = activePolicy.remembered()
        // The set is written only when it changed; a failed write stops before alerting.
        if (
            remembered != persistedSeen &&
            !prefs.edit().putStringSet(seenKey, remembered).commit()
        ) {
            stop("Mémoire anti-doublons indisponible : veille arrêtée.")
            return
        }
        persistedSeen = remembered
        statusView.text = "Veille SAMU active sur la page visible — véhicule $exactVehicle. " +
            "Statut ou origine non reconnu : aucune alerte automatique."
        if (next == null) {
            return
        }
        // When announce() returns false, the alert is visual only.
        if (!alerts.announce()) {
            statusView.text = "Nouvelle mission SAMU — alerte visuelle (son indisponible ou désactivé)."
        }
        // Kept in the field so snapshot() ignores pages until the dialog is closed.
        dialog = AlertDialog.Builder(activity)
            .setTitle("Nouvelle mission SAMU")
            .setMessage(
                "Une nouvelle affectation correspond au véhicule sélectionné. " +
                    "Préparer sa recopie ? Cela n'acquitte pas la mission dans RASSUR. " +
                    "Le bilan restera à vérifier."
            )
            .setNegativeButton("IGNORER") { _, _ ->
                dialog = null
                alerts.silence()
            }
            .setPositiveButton("PRÉPARER LE BILAN") { _, _ ->
                dialog = null
                alerts.silence()
                // The next refresh() lands in the selection branch of handleList.
                selectedNumber = next.number
                openingAt = 0L
                detailVerified = false
                refresh()
            }
            .setOnCancelListener {
                dialog = null
                alerts.silence()
            }
            .create()
        dialog?.show()
    }

    /**
     * Reads numeroIntervention and vehicule, not the number and vehicle fields used by the list
     * and detail pages.
     */
    fun accepts(payload: JSONObject): Boolean {
        return policy != null && visible && detailVerified && selectedNumber.isNotBlank() &&
            rassurMissionKey(payload.optString("numeroIntervention")) ==
            rassurMissionKey(selectedNumber) &&
            rassurExactVehicleMatches(exactVehicle, payload.optString("vehicule"))
    }

    /**
     * With policy null, snapshot() returns early until configure() runs again.
     */
    private fun stop(message: String) {
        policy = null
        selectedNumber = ""
        openingAt = 0L
        detailVerified = false
        alerts.silence()
        statusView.text = message
    }

    /**
     * pause() clears the selection and dialog; close() then drops the policy and releases the
     * alert resource.
     */
    override fun close() {
        pause()
        policy = null
        alerts.close()
    }
}
