package fr.jaldeza.app.medicalengine

import java.time.Instant

data class ClinicalCase(
    val id: String,
    val patient: PatientProfile,
    val observations: List<ClinicalObservation>,
    val createdAt: String = Instant.now().toString(),
    val schemaVersion: String = "1.0.0"
) {
    /**
     * Picks the last match, so a later observation with the same code overrides earlier ones; null
     * when none match.
     */
    fun observation(code: String): ClinicalObservation? =
        observations.lastOrNull { it.code == code }

    fun known(code: String): String? {
        val observation = observation(code) ?: return null
        // Null unless status is KNOWN and the value is non-blank, so a KNOWN "  " returns null.
        return observation.value?.takeIf {
            observation.status == ObservationStatus.KNOWN && it.isNotBlank()
        }
    }
}
