/*
 * Builds the JSON request bodies for the trial sign-up and the review-key access request, and
 * prepares the HTTP connection that sends them. Both body builders get deviceType from
 * currentPlayDeviceType, so an unknown applicationId throws before any connection is opened.
 * Callers must build the body first, because playOnboardingConnection uses its byte size to fix
 * the streaming length.
 */
package fr.jaldeza.app

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONObject

/**
 * Each known ID, with or without its .play suffix, maps to a device type; error() throws
 * IllegalStateException for any other ID.
 */
internal fun currentPlayDeviceType(applicationId: String = "fr.jaldeza.app"): String =
    when (applicationId) {
        "fr.jaldeza.phone", "fr.jaldeza.phone.play" -> "phone"
        "fr.jaldeza.app", "fr.jaldeza.app.play" -> "tablet"
        else -> error("Unknown JaldeZa applicationId: $applicationId")
    }

/**
 * Construit le corps JSON de l’inscription d’essai. Le type de dispositif est
 * déduit de l’applicationId et l’e-mail est normalisé en minuscules.
 */
internal fun playTrialPayload(
    applicationId: String,
    installId: String,
    name: String,
    email: String,
    hospitalType: String,
    hospitalId: String,
    hospitalName: String,
    privacyAccepted: Boolean,
    trialRulesAccepted: Boolean,
): ByteArray = JSONObject().apply {
    put("installId", installId)
    put("name", name.trim())
    // Locale.ROOT makes the result independent of the device locale, so "I" never becomes a
    // dotless ı under Turkish rules.
    put("email", email.trim().lowercase(Locale.ROOT))
    put("deviceType", currentPlayDeviceType(applicationId))
    put("applicationId", applicationId)
    // The type and ID are sent untrimmed, unlike the name fields.
    put("requestedHospitalType", hospitalType)
    put("requestedHospitalId", hospitalId)
    put("requestedHospitalName", hospitalName.trim())
    put("privacyAccepted", privacyAccepted)
    put("trialRulesAccepted", trialRulesAccepted)
}.toString().toByteArray(Charsets.UTF_8)

/** Construit le corps JSON d’une demande d’accès avec une clé de revue. */
internal fun playReviewPayload(
    applicationId: String,
    installId: String,
    key: String,
): ByteArray = JSONObject().apply {
    put("installId", installId)
    put("deviceType", currentPlayDeviceType(applicationId))
    put("applicationId", applicationId)
    put("reviewAccessKey", key.trim())
}.toString().toByteArray(Charsets.UTF_8)

/** Prépare une requête POST JSON vers l’URL donnée. */
internal fun playOnboardingConnection(
    url: String,
    payload: ByteArray,
): HttpURLConnection = (URL(url).openConnection() as HttpURLConnection).apply {
    requestMethod = "POST"
    // Both values are milliseconds, giving 10 s to connect and 15 s per read.
    connectTimeout = 10_000
    readTimeout = 15_000
    doOutput = true
    // The bytes written later must match this length exactly, or the connection throws.
    setFixedLengthStreamingMode(payload.size)
    setRequestProperty("Content-Type", "application/json; charset=utf-8")
    setRequestProperty("Accept", "application/json")
}
