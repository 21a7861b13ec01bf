/*
 * Holds the access rights parsed from the server JSON and derives lock state, feature rights and
 * upload permission from them at a given time. A "trial" status is reported as "expired" once
 * trialEndsAt has passed, without any new sync. Review mode is a separate path that can only send
 * to the synthetic review destination. snapshot freezes the effective status and remaining days
 * into a copy.
 */
package fr.jaldeza.app

import java.time.Instant
import org.json.JSONObject

data class PlayAccessUi(
  val status: String = "",
  val trialEndsAt: String = "",
  val hospitalId: String = "",
  val canSendHospital: Boolean = false,
  val paidAt: String = "",
  val reviewMode: Boolean = false,
  val reviewHospitalId: String = "",
  val remainingDaysSnapshot: Long = 0L,
) {
  /**
   * An empty or non-ISO-8601 trialEndsAt gives null.
   */
  private val trialEndMillis: Long? get() = runCatching { Instant.parse(trialEndsAt).toEpochMilli() }.getOrNull()

  /**
   * A trial without a parsable end date counts as ended, because Long.MIN_VALUE is never after
   * now.
   */
  fun effectiveStatus(now: Long = System.currentTimeMillis()): String = if (status == "trial" && (trialEndMillis ?: Long.MIN_VALUE) <= now) "expired" else status
  /**
   * Any status other than trial or active locks the app, including an empty status.
   */
  fun isLocked(): Boolean = effectiveStatus() !in setOf("trial", "active")
  fun isTrial(): Boolean = effectiveStatus() == "trial"
  fun isActive(): Boolean = status == "active"
  val hospitalAuthorized: Boolean
    get() = !reviewMode && isActive() && canSendHospital && hospitalId.isNotBlank() && hospitalId != "null"
  val reviewTransmissionAuthorized: Boolean
    get() = reviewMode && isActive() && reviewHospitalId == PLAY_REVIEW_HOSPITAL_ID && hospitalId.isBlank() && !canSendHospital

  fun remainingDays(now: Long = System.currentTimeMillis()): Long {
    // Nombre de jours restants, arrondi au jour supérieur.
    val remaining = ((trialEndMillis ?: now) - now).coerceAtLeast(0L)
    if (remaining == 0L) return 0L
    // The division rounds up: 1 ms left gives 1 day, exactly 2 days gives 2, and 2 days plus 1 ms
    // gives 3.
    return (remaining + android.text.format.DateUtils.DAY_IN_MILLIS - 1L) / android.text.format.DateUtils.DAY_IN_MILLIS
  }

  /**
   * remainingDaysSnapshot is otherwise left at its default of 0, and fromJson never sets it.
   */
  fun snapshot(now: Long = System.currentTimeMillis()): PlayAccessUi = copy(
    status = effectiveStatus(now),
    remainingDaysSnapshot = remainingDays(now),
  )

  fun allowsFeature(key: String, now: Long = System.currentTimeMillis()): Boolean {
    // Aucun droit synchronisé ne peut réactiver ces fonctionnalités.
    if (key in setOf("clinical_alerts_entitled_v1", "clinical_guidance_entitled_v1", "feature_assistant_v1", "feature_medication_indications_v1")) return false
    // In review mode only the hospital send key can be true, and every other feature is refused.
    if (reviewMode) return effectiveStatus(now) == "active" && key == "feature_send_urgences_v1" && reviewTransmissionAuthorized
    // L’envoi hôpital exige l’état actif, un hôpital rattaché et l’autorisation backend.
    if (key == "feature_send_urgences_v1") return hospitalAuthorized
    // Le rassurement, la réception bureau et les scores cliniques restent désactivés.
    if (key in setOf("feature_rassur_recopy_v1", "feature_send_bureau_v1", "clinical_scores_entitled_v1")) return false
    // Keys without a specific rule follow the effective status, so an expired trial loses them.
    return effectiveStatus(now) in setOf("trial", "active")
  }

  /**
   * The destination must match the hospital id of the current mode: reviewHospitalId in review
   * mode, hospitalId otherwise.
   */
  fun allowsUpload(
    destinationHospitalId: String,
    otherServerDocument: Boolean,
    serverSendEnabled: Boolean,
    now: Long = System.currentTimeMillis(),
  ): Boolean = effectiveStatus(now) == "active" &&
    serverSendEnabled && !otherServerDocument &&
    (if (reviewMode) reviewTransmissionAuthorized && destinationHospitalId == reviewHospitalId
    else hospitalAuthorized && destinationHospitalId == hospitalId)

  companion object {
    // An explicit JSON null becomes an empty string, a missing key gives optString's empty
    // default, and values are trimmed.
    private fun JSONObject.textValue(key: String): String = if (isNull(key)) "" else optString(key).trim()
    fun fromJson(json: JSONObject): PlayAccessUi = PlayAccessUi(
      status = json.textValue("status"),
      trialEndsAt = json.textValue("trialEndsAt"),
      hospitalId = json.textValue("hospitalId"),
      canSendHospital = json.optBoolean("canSendHospital", false),
      paidAt = json.textValue("paidAt"),
      reviewMode = json.optBoolean("reviewMode", false),
      reviewHospitalId = json.textValue("reviewHospitalId"),
    )
  }
}
