/*
 * Holds one immutable recorded observation: a code with an optional value and unit, plus its
 * source and timestamp.
 */
package fr.jaldeza.app.medicalengine

/**
 * Value and unit may be null, and status defaults to UNKNOWN when not given.
 */
data class ClinicalObservation(
    val id: String,
    val code: String,
    val value: String? = null,
    val unit: String? = null,
    val status: ObservationStatus = ObservationStatus.UNKNOWN,
    val timestamp: String,
    val source: DataSource,
    val corrected: Boolean = false,
    val supersedesId: String? = null
)
