/*
 * Watches a fixed HTTPS list page in a hidden WebView and turns a mission for the configured
 * vehicle into a one-tap offer. Accepting the offer copies data taken from the page into the
 * current draft. start attaches and configures the WebView and posts tick. snapshot sends each
 * JSON page state to readList or readDetail. Accepting then rechecks the list until two identical
 * snapshots agree, asks the page to open the mission, and hands the decoded payload to onAccepted.
 * The generation counter discards script results from pages that have since changed, and
 * abortAcceptance resets every acceptance field.
 */
package fr.jaldeza.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import java.time.LocalDate
import java.time.ZoneId

import org.json.JSONArray
import org.json.JSONObject

/**
 * draftId is read before an offer, on the accept tap and twice around the copy; null or blank
 * means no draft can take a mission. onAccepted gets the decoded text, the expected draft id, the
 * vehicle and the mission number, and a false result aborts.
 */
@SuppressLint("SetJavaScriptEnabled")
internal class RassurAutomaticReceiver(
    internal val activity: Activity,
    internal val vehicle: String,
    private val draftId: () -> String?,
    private val onAccepted: (String, String, String, String) -> Boolean,
    internal val status: (String) -> Unit,
) : AutoCloseable {
    internal val handler = Handler(Looper.getMainLooper())
    private val prefs = securePrefs(activity)
    /**
     * Fixed once at construction in the Paris zone, so both the ledger key and the date check in
     * readList keep this day for the receiver's whole life.
     */
    internal val today = LocalDate.now(ZoneId.of("Europe/Paris"))
    /**
     * The key hashes "<today>|<vehicle>" through rassurFingerprint, so each day and vehicle gets
     * its own stored set.
     */
    private val ledgerKey = "rassur_accepted_" +
        rassurFingerprint("$today|$vehicle")
    /**
     * A LinkedHashSet keeps insertion order, which lets the cap in readDetail evict the oldest
     * keys first.
     */
    private val accepted = LinkedHashSet(
        prefs.getStringSet(ledgerKey, emptySet()).orEmpty(),
    )
    /**
     * The policy receives this same set instance, so keys added after a copy are visible to it.
     */
    private val policy = RassurMissionWatchPolicy(vehicle, today, accepted, false)
    private val alerts = RassurMissionAlert(activity)
    /**
     * The !! throws at construction if the activity has no content view.
     */
    private val parent = activity.findViewById<ViewGroup>(android.R.id.content)!!
    private val holder = FrameLayout(activity)
    internal val webView = WebView(activity)

    private var closed = false
    internal var pageReady = false
    internal var failed = false
    internal var busy = false
    /**
     * Bumped on page start, list load, network failure and close. executeAction ignores any result
     * whose captured value no longer matches.
     */
    internal var generation = 0
    internal var loadedAt = 0L
    internal var requestedAt = 0L
    internal var postponeUntil = 0L
    private var offered: RassurWatchCandidate? = null
    /**
     * Non-null from the accept tap until the copy succeeds or an abort. While set, readList
     * rechecks the list instead of offering.
     */
    internal var accepting: RassurWatchCandidate? = null
    private var expectedDraft = ""
    /**
     * Set once the open action has been sent. Further list snapshots are then ignored, and
     * readDetail refuses to work without it.
     */
    private var opening = false
    private var previousRecheck = ""
    internal var dialog: AlertDialog? = null

    fun start() {
        holder.visibility = View.INVISIBLE
        holder.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        holder.isClickable = false
        // The WebView lays out at 1200x800 inside a 1x1 invisible holder placed at index 0, behind
        // the other content. Its descendants are hidden from accessibility.
        holder.addView(webView, FrameLayout.LayoutParams(1200, 800))
        parent.addView(holder, 0, ViewGroup.LayoutParams(1, 1))
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false)
        webView.webViewClient = object : WebViewClient() {
            // Returning true cancels navigation, so only URLs that pass trustedRassurPage load.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean = !trustedRassurPage(request.url)

            override fun onPageStarted(view: WebView, url: String, icon: Bitmap?) {
                pageReady = false
                busy = false
                // The new generation makes any script result still pending from the previous page
                // be dropped.
                generation += 1
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Only a finished trusted page marks the receiver ready; close() may race with a
                // late callback.
                if (closed || !trustedRassurPage(Uri.parse(url))) return
                pageReady = true
                failed = false
                loadedAt = SystemClock.elapsedRealtime()
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                // Subresource failures are ignored; only main-frame errors stop the acceptance.
                if (request.isForMainFrame) networkFailure()
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                response: WebResourceResponse,
            ) {
                if (request.isForMainFrame) networkFailure()
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError,
            ) {
                // Certificate errors are always cancelled, never continued.
                handler.cancel()
                networkFailure()
            }

            override fun onRenderProcessGone(
                view: WebView,
                detail: RenderProcessGoneDetail,
            ): Boolean {
                status("Réception SAMU indisponible : relancez JaldeZa.")
                close()
                // Returning true reports the renderer loss as handled after close() has destroyed
                // the WebView.
                return true
            }
        }
        status("Réception SAMU : connexion automatique — véhicule $vehicle")
        loadList()
        handler.post(tick)
    }

    override fun close() {
        // close is idempotent. Removing all handler messages also stops tick, and the WebView is
        // stopped, paused and detached before it is destroyed.
        if (closed) return
        closed = true
        generation += 1
        handler.removeCallbacksAndMessages(null)
        dialog?.dismiss()
        dialog = null
        alerts.close()
        webView.stopLoading()
        webView.onPause()
        holder.removeView(webView)
        parent.removeView(holder)
        webView.destroy()
    }

    /**
     * Initialized during construction, so the handler.post(tick) in start already sees it.
     */
    private val tick = RassurAutomaticReceiverTickClosure(this)

    internal fun active(): Boolean =
        !closed && !activity.isFinishing && !activity.isDestroyed

    private fun networkFailure() {
        failed = true
        pageReady = false
        busy = false
        generation += 1
        abortAcceptance("Réception SAMU interrompue : connexion ou session à vérifier.")
    }

    internal fun loadList() {
        if (!active()) return
        generation += 1
        pageReady = false
        busy = false
        // loadedAt is stamped at request time as well as on finish.
        loadedAt = SystemClock.elapsedRealtime()
        webView.loadUrl(RASSUR_URL)
    }

    internal fun snapshot(raw: String) {
        // Strings shorter than 2 or longer than 100000 characters are dropped. Malformed JSON
        // makes JSONObject throw to the caller.
        if (raw.length !in 2..100_000) return
        val json = JSONObject(raw)
        when (json.optString("state")) {
            "list" -> readList(json)
            "detail" -> readDetail(json)
            "login" -> {
                abortAcceptance("Réception SAMU : connexion RASSUR requise une fois.")
                status("Réception SAMU : connexion RASSUR requise une fois.")
            }
            "untrusted" -> networkFailure()
            else -> if (accepting == null) {
                status("Réception SAMU : chargement du flux RASSUR.")
            }
        }
    }

    private fun readList(json: JSONObject) {
        val values = json.optJSONArray("candidates") ?: return
        // A list of more than 100 entries aborts instead of being read. Non-object entries are
        // skipped, and missing fields become empty strings.
        if (values.length() > 100) {
            abortAcceptance("Affectations trop nombreuses : réception suspendue.")
            return
        }
        val candidates = buildList {
            for (index in 0 until values.length()) {
                val item = values.optJSONObject(index) ?: continue
                add(RassurWatchCandidate(
                    number = item.optString("number"),
                    vehicle = item.optString("vehicle"),
                    date = item.optString("date"),
                    status = item.optString("status"),
                    source = item.optString("source"),
                ))
            }
        }
        accepting?.let { expected ->
            if (opening) return
            // Exactly one open mission for this vehicle today must remain. With zero or two
            // matches, singleOrNull gives null and the acceptance aborts.
            val activeMission = candidates.filter {
                rassurExactVehicleMatches(vehicle, it.vehicle) &&
                    rassurDate(it.date) == today &&
                    rassurKey(it.status) !in RASSUR_CLOSED_STATUSES
            }.singleOrNull()
            val fresh = activeMission?.takeIf {
                policy.eligible(it) && rassurMissionKey(it.number) == rassurMissionKey(expected.number)
            }
            if (fresh == null) {
                abortAcceptance("Affectation modifiée : aucune recopie effectuée.")
                return
            }
            // The five fields are serialized, and the result is compared with the previous
            // snapshot.
            val fingerprint = JSONObject()
                .put("n", fresh.number)
                .put("v", fresh.vehicle)
                .put("d", fresh.date)
                .put("s", fresh.status)
                .put("o", fresh.source)
                .toString()
            // The mission is only opened once two consecutive snapshots agree.
            if (fingerprint != previousRecheck) {
                // After an accept tap previousRecheck is empty, so the first recheck only stores
                // its fingerprint and never opens the mission.
                previousRecheck = fingerprint
                return
            }
            // Set before the script call so list snapshots that arrive meanwhile return early at
            // the opening check.
            opening = true
            executeAction { action ->
                if (action != "WAIT" && action != "null" && action != "undefined")
                    // The page action may only answer WAIT or nothing. Any other reply, including
                    // UNSUPPORTED when the page function is missing, aborts.
                    abortAcceptance("Ouverture automatique non reconnue : aucune recopie.")
            }
            return
        }
        // While no draft is free, candidates are not passed to the policy, so nothing is offered.
        if (draftId().isNullOrBlank()) {
            status("Réception SAMU : bilan en cours conservé ; prochaine mission en attente.")
            return
        }
        val candidate = policy.observe(candidates)
        if (candidate == null) {
            status("Réception SAMU active — véhicule $vehicle")
            return
        }
        offer(candidate)
    }

    private fun offer(candidate: RassurWatchCandidate) {
        // Without window focus the candidate goes back to the policy through retry and can be
        // offered again later.
        if (!active() || !activity.hasWindowFocus()) {
            policy.retry(candidate)
            return
        }
        offered = candidate
        alerts.announce()
        dialog = AlertDialog.Builder(activity)
            .setTitle("Nouvelle mission SAMU")
            .setMessage(
                "Mission ${candidate.number} — véhicule $vehicle. " +
                    "Accepter remplit directement le bilan, sans autre confirmation.",
            )
            .setPositiveButton("ACCEPTER") { _, _ ->
                dialog = null
                alerts.silence()
                val draft = draftId()
                // The draft is re-read at tap time because it may have been filled while the
                // dialog was open.
                if (draft.isNullOrBlank()) {
                    abortAcceptance("Bilan déjà renseigné : aucune donnée remplacée.")
                    return@setPositiveButton
                }
                accepting = candidate
                expectedDraft = draft
                requestedAt = SystemClock.elapsedRealtime()
                opening = false
                // Clearing the fingerprint and reloading the list starts the two-snapshot recheck.
                previousRecheck = ""
                status("Mission acceptée : récupération automatique des informations…")
                loadList()
            }
            .setNegativeButton("PLUS TARD") { _, _ ->
                dialog = null
                alerts.silence()
                policy.retry(candidate)
                offered = null
                // Deferring sets postponeUntil 60000 ms ahead, against 5000 ms after an abort.
                postponeUntil = SystemClock.elapsedRealtime() + 60_000
            }
            .setCancelable(false)
            .create()
        // The dialog cannot be cancelled, so only its two buttons close it. FLAG_SECURE keeps its
        // content out of screenshots.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        dialog?.show()
    }

    private fun readDetail(json: JSONObject) {
        val expected = accepting
        if (expected == null) return
        // The detail page must follow the open step and show the same vehicle and mission key as
        // the accepted candidate.
        if (
            !opening || !rassurExactVehicleMatches(vehicle, json.optString("vehicle")) ||
            rassurMissionKey(expected.number) != rassurMissionKey(json.optString("number"))
        ) {
            abortAcceptance("La fiche ne correspond plus à la mission acceptée.")
            return
        }
        if (draftId() != expectedDraft) {
            abortAcceptance("Bilan ou véhicule modifié : aucune donnée remplacée.")
            return
        }
        executeAction { payload ->
            val draft = runCatching {
                // Payloads of 4 to 30000 characters are Base64-decoded as UTF-8. A decode
                // exception becomes null through runCatching.
                if (payload.length in 4..30_000) {
                    String(Base64.decode(payload, Base64.DEFAULT), Charsets.UTF_8)
                } else null
            }.getOrNull()
            // The draft id is checked again after the asynchronous script call, because the draft
            // may have changed while it ran.
            if (
                draft == null || draftId() != expectedDraft ||
                !onAccepted(draft, expectedDraft, vehicle, expected.number)
            ) {
                abortAcceptance("Recopie non validée : bilan conservé.")
                return@executeAction
            }
            accepted += policy.key(expected)
            // The ledger is capped at 256 keys. A 257th insertion evicts the oldest one.
            while (accepted.size > 256) accepted.remove(accepted.first())
            // commit writes synchronously. A false result still counts the copy as done but
            // changes the status.
            val persisted = prefs.edit().putStringSet(ledgerKey, accepted).commit()
            accepting = null
            offered = null
            expectedDraft = ""
            opening = false
            status(
                if (persisted) "Mission SAMU acceptée et bilan rempli."
                else "Bilan rempli ; mémoire de réception à vérifier.",
            )
            // Reloading the list resumes watching for the next mission.
            loadList()
        }
    }

    private fun executeAction(callback: (String) -> Unit) {
        // Runs only on a trusted current URL. The generation captured here guards the callback,
        // which arrives on the main thread.
        if (!active() || !trustedRassurPage(Uri.parse(webView.url.orEmpty()))) return
        val expected = generation
        busy = true
        webView.evaluateJavascript(
            "(() => typeof window.__jaldezaRassurAction === 'function' " +
                "? window.__jaldezaRassurAction() : 'UNSUPPORTED')()",
        ) {
            // A stale result leaves busy untouched. The page-start, load and failure paths that
            // bumped generation already cleared it.
            if (active() && generation == expected) {
                busy = false
                callback(decodeJsString(it))
            }
        }
    }

    internal fun abortAcceptance(message: String) {
        // A pending offer goes back to the policy so it can be offered again once postponeUntil,
        // set 5000 ms ahead, has passed.
        offered?.let(policy::retry)
        accepting = null
        offered = null
        expectedDraft = ""
        opening = false
        previousRecheck = ""
        dialog?.dismiss()
        dialog = null
        alerts.silence()
        postponeUntil = SystemClock.elapsedRealtime() + 5_000
        status(message)
    }

    /**
     * evaluateJavascript returns a JSON-encoded value. Wrapping it in brackets parses any JSON
     * value, so "\"WAIT\"" becomes WAIT and a null result becomes "null". A parse failure yields
     * "".
     */
    internal fun decodeJsString(raw: String?): String =
        runCatching { JSONArray("[${raw ?: "null"}]").optString(0) }.getOrDefault("")

    internal companion object {
        const val RASSUR_URL = "https://rassur.synovo.fr/interventions"

        // Accepts only https on the fixed host, compared case-insensitively, with no user info and
        // the default port. An explicit port 8443 is rejected, while -1 and 443 pass.
        fun trustedRassurPage(uri: Uri): Boolean = uri.scheme == "https" &&
            uri.host.equals("rassur.synovo.fr", ignoreCase = true) &&
            uri.userInfo == null && uri.port in listOf(-1, 443)
    }
}
