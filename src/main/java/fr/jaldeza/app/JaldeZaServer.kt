/*
 * Talks to the server over HttpURLConnection: it activates the tablet, sends background
 * heartbeats, checks server health and uploads PDFs. Activation stores the device id and token in
 * securePrefs. loadTabletCredentials reads them back, and serverConnection puts them in the
 * X-Device-Id and Bearer headers for heartbeats and uploads, so activation must come first. Both
 * activation and heartbeat cache the server's "access" JSON object under one key, and
 * loadPlayAccessUi parses it back. Network (IO) failures are turned into result objects or false.
 */
package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.Normalizer
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val TABLET_DEVICE_ID_KEY = "tablet_device_id"
private const val TABLET_TOKEN_KEY = "tablet_token"
private const val PLAY_ACCESS_KEY = "play_access_v1"
/**
 * Wall-clock milliseconds from System.currentTimeMillis, used to space heartbeats.
 */
internal const val LAST_HEARTBEAT_KEY = "tablet_last_heartbeat"

/**
 * Returns null unless both values are present and non-blank, so a half-written pair counts as not
 * activated.
 */
internal fun loadTabletCredentials(context: Context): TabletCredentials? {
    val prefs = securePrefs(context)
    val deviceId = prefs.getString(TABLET_DEVICE_ID_KEY, null).orEmpty()
    val token = prefs.getString(TABLET_TOKEN_KEY, null).orEmpty()
    return if (deviceId.isBlank() || token.isBlank()) null else TabletCredentials(deviceId, token)
}

/**
 * A missing or unparseable cached object yields null rather than an exception.
 */
internal fun SharedPreferences.loadPlayAccessUi(): PlayAccessUi? =
    getString(PLAY_ACCESS_KEY, null)?.let { runCatching { PlayAccessUi.fromJson(JSONObject(it)) }.getOrNull() }

/**
 * Redirects are not followed, so a 3xx reaches the caller as a plain response code. Auth headers
 * are added only when credentials are given.
 */
private fun serverConnection(path: String, credentials: TabletCredentials?): HttpURLConnection =
    (URL(BuildConfig.JALDEZA_SERVER_URL + path).openConnection() as HttpURLConnection).apply {
        connectTimeout = 10_000
        readTimeout = 30_000
        instanceFollowRedirects = false
        setRequestProperty("Accept", "application/json")
        if (credentials != null) {
            setRequestProperty("X-Device-Id", credentials.deviceId)
            setRequestProperty("Authorization", "Bearer ${credentials.token}")
        }
    }

private fun HttpURLConnection.jsonAnswer(): JSONObject? = runCatching {
    // Error responses, 400 and up, carry their body on errorStream; any failure reading or parsing
    // the body yields null.
    val stream = if (responseCode < 400) inputStream else errorStream
    JSONObject(stream.bufferedReader().use { it.readText() })
}.getOrNull()

/** Active la tablette (code à 8 chiffres, ou inscription Play) et conserve ses identifiants. */
internal fun activateTablet(context: Context, path: String, payload: ByteArray): TabletActivationResult = try {
    // The connection comes from playOnboardingConnection, given the full URL and the payload; the
    // payload is then written here.
    val connection = playOnboardingConnection(BuildConfig.JALDEZA_SERVER_URL + path, payload)
    connection.outputStream.use { it.write(payload) }
    val code = connection.responseCode
    val answer = connection.jsonAnswer()
    val deviceId = answer?.optString("deviceId").orEmpty()
    val token = answer?.optString("token").orEmpty()
    // Success needs all three: HTTP 200, a deviceId and a token. A 200 without a token falls
    // through and reports "HTTP 200".
    if (code == 200 && deviceId.isNotBlank() && token.isNotBlank()) {
        val editor = securePrefs(context).edit().putString(TABLET_DEVICE_ID_KEY, deviceId).putString(TABLET_TOKEN_KEY, token)
        // Access data is stored only when the answer has it; otherwise an earlier cached value
        // stays.
        answer?.optJSONObject("access")?.let { editor.putString(PLAY_ACCESS_KEY, it.toString()) }
        // commit writes synchronously. If it returns false, the tablet is reported as not
        // activated even though the server accepted the code.
        if (editor.commit()) TabletActivationResult(true, "Tablette activée.")
        else TabletActivationResult(false, "Activation non enregistrée sur la tablette.")
    } else {
        TabletActivationResult(false, when (code) {
            400, 401, 403, 404 -> "Code d'activation refusé par le serveur JaldeZa."
            429 -> "Trop de tentatives : attendez au moins une minute avant de réessayer."
            else -> "Activation impossible (HTTP $code)."
        })
    }
} catch (e: IOException) {
    // Only IOException, which includes timeouts, is mapped here; other exceptions reach the
    // caller.
    TabletActivationResult(false, "Serveur JaldeZa injoignable : vérifiez le réseau.")
}

/**
 * Builds the activation body as UTF-8 JSON: the entered code, the device model (empty if null) and
 * the application id.
 */
internal fun activateTablet(context: Context, activationCode: String): TabletActivationResult =
    activateTablet(
        context,
        "/api/tablets/activate",
        JSONObject().put("code", activationCode).put("deviceName", Build.MODEL.orEmpty())
            .put("applicationId", BuildConfig.APPLICATION_ID).toString().toByteArray(Charsets.UTF_8),
    )

/** Signale la tablette au serveur (au plus toutes les 5 minutes, sauf [force]), sans jamais échouer. */
internal fun sendTabletHeartbeatSilently(context: Context, force: Boolean = false) {
    // Only the application context is captured by the thread.
    val appContext = context.applicationContext
    // Each call starts its own thread; nothing stops two heartbeats from running at once.
    thread(name = "jaldeza-heartbeat") {
        // Any exception is swallowed, so the caller never sees a failure.
        runCatching {
            val prefs = securePrefs(appContext)
            val credentials = loadTabletCredentials(appContext) ?: return@runCatching
            val now = System.currentTimeMillis()
            // Skipped if the last recorded success is under 300 000 ms old: 120 000 ms ago skips,
            // 300 000 ms ago sends. A clock set back makes the difference negative, which also
            // skips.
            if (!force && now - prefs.getLong(LAST_HEARTBEAT_KEY, 0L) < 5 * 60_000L) return@runCatching
            val body = JSONObject().put("versionCode", BuildConfig.VERSION_CODE)
                .put("pending", pendingEntries(appContext).size).toString().toByteArray(Charsets.UTF_8)
            val connection = serverConnection("/api/tablets/heartbeat", credentials).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            connection.outputStream.use { it.write(body) }
            // Only a 200 records the time, so after a failure the next call tries again at once.
            if (connection.responseCode == 200) {
                val editor = prefs.edit().putLong(LAST_HEARTBEAT_KEY, now)
                val answer = connection.jsonAnswer()
                answer?.optJSONObject("access")?.let { editor.putString(PLAY_ACCESS_KEY, it.toString()) }
                // apply saves in the background; the theme call below receives the same prefs.
                editor.apply()
                // Thème imposé par l'organisation : suivi au prochain démarrage (identifiant inconnu ignoré).
                answer?.optJSONObject("theme")?.let { applyRemoteAmbuThemeConfig(prefs, it.optString("id"), it.optBoolean("locked")) }
            }
        }
    }
}

// A header value is one line of ASCII: accents dropped, line breaks and other characters made spaces.
private fun headerValue(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").replace(Regex("[^\\x20-\\x7E]"), " ")

internal fun jaldeZaServerHealthy(): Boolean = runCatching {
    // If technicalHealthUrl gives no URL, the result is false without any request.
    val url = technicalHealthUrl(BuildConfig.JALDEZA_SERVER_URL) ?: return false
    (URL(url).openConnection() as HttpURLConnection).run {
        connectTimeout = 5_000
        readTimeout = 5_000
        instanceFollowRedirects = false
        // Reading responseCode sends the request. Redirects and any other status give false, and
        // exceptions give false through getOrDefault.
        responseCode == 200
    }
}.getOrDefault(false)

/**
 * Runs the blocking probe on the IO dispatcher for coroutine callers.
 */
internal suspend fun probeJaldeZaServer(): Boolean = withContext(Dispatchers.IO) { jaldeZaServerHealthy() }

/**
 * Envoie un PDF au serveur JaldeZa, streamé par fragments ; le succès exige un accusé de réception
 * dont l'empreinte SHA-256 est celle du PDF envoyé.
 */
internal fun uploadPdfToServerDetailed(
    context: Context,
    file: File,
    bilan: BilanData,
    operationalMetadata: OperationalUploadMetadata? = null,
    lockForBureau: Boolean = true,
    forceReplace: Boolean = false,
    destination: String = if (operationalMetadata != null) "material" else "bureau",
    hospitalId: String? = null,
): UploadResult {
    val credentials = loadTabletCredentials(context)
        ?: return UploadResult(false, null, "Tablette non activée : activez-la avant l'envoi.", false)
    val payload = try {
        // Reads the whole file into memory; any exception becomes a non-retryable failure carrying
        // its message.
        PdfTransferPayload.authenticated(file.readBytes())
    } catch (e: Exception) {
        return UploadResult(false, null, e.message ?: "PDF illisible.", false)
    }
    // use closes the payload whether the request succeeds, fails or throws.
    return payload.use {
        try {
            val connection = serverConnection("/api/documents", credentials).apply {
                requestMethod = "POST"
                doOutput = true
                configurePdfStreaming(this)
                setRequestProperty("Content-Type", "application/pdf")
                // The same checksum must come back in the receipt's sha256 for the upload to count
                // as a success.
                setRequestProperty("X-Content-Sha256", payload.checksum)
                setRequestProperty("X-Document-Type", destination)
                // Free-text fields go through headerValue; the hospital id and the document type
                // are sent unchanged.
                setRequestProperty("X-Intervention", headerValue(bilan.numeroIntervention))
                setRequestProperty("X-Lock-For-Bureau", lockForBureau.toString())
                setRequestProperty("X-Replace", forceReplace.toString())
                hospitalId?.let { setRequestProperty("X-Hospital-Id", it) }
                operationalMetadata?.let {
                    setRequestProperty("X-Operational-Type", it.documentType)
                    setRequestProperty("X-Operational-Vehicle", headerValue(it.vehicle))
                    setRequestProperty("X-Operational-Anomalies", it.anomaliesCount.toString())
                }
            }
            connection.outputStream.use { writePdfPayload(it, payload) {} }
            val code = connection.responseCode
            val answer = connection.jsonAnswer()
            if (code in 200..299) {
                val receipt = answer?.let {
                    // hospitalId becomes null when the JSON value is null.
                    ServerReceipt(it.optBoolean("ok"), it.optString("id"), it.optString("type"), it.optString("sha256"),
                        it.optString("receivedAt"), it.optString("hospitalId").takeUnless { id -> it.isNull("hospitalId") })
                }
                // A 2xx alone is not success: the receipt must say ok, have a non-blank id and
                // carry a sha256 equal to the checksum, ignoring case. Otherwise the failure is
                // retryable, so the PDF stays pending.
                if (receipt != null && receipt.ok && receipt.id.isNotBlank() && receipt.sha256.equals(payload.checksum, ignoreCase = true)) {
                    UploadResult(true, code, "PDF reçu par le serveur (accusé ${receipt.id}).", false, receiptId = receipt.id)
                } else {
                    UploadResult(false, code, "Accusé de réception non conforme : conserver le PDF en attente.", true)
                }
            } else {
                // The request id comes from the body when non-blank, otherwise from the
                // X-Request-Id header.
                val requestId = answer?.optString("requestId")?.takeIf { it.isNotBlank() } ?: connection.getHeaderField("X-Request-Id")
                // Retryable only for 408, 429 and 500 and above. For example, 503 is retried with
                // Retry-After passed on, while 413 is final.
                UploadResult(
                    false,
                    code,
                    pdfUploadRejectionMessage(code, answer?.optString("reason")?.takeIf { it.isNotBlank() }, requestId),
                    code == 408 || code == 429 || code >= 500,
                    retryAfter = connection.getHeaderField("Retry-After"),
                )
            }
        } catch (e: IOException) {
            // A network failure at any step gives a generic message with a null code, marked
            // retryable.
            UploadResult(false, null, pdfUploadRejectionMessage(null, null, null), true)
        }
    }
}
