/*
 * Immutable snapshot of one patient's age, sex, measurements, free-text history and clinical
 * flags; nullable numbers may be absent.
 */
package fr.jaldeza.app

data class ClinicalPatientContext(
    val ageMonths: Int?,
    val ageYears: Int?,
    val sex: String,
    val weightKg: Double?,
    val heightCm: Double?,
    val bodyMassIndex: Double?,
    val acuteText: String,
    val historyText: String,
    val treatmentText: String,
    val allergyText: String,
    val vitalReasons: List<String>,
    val medicationContexts: List<String>,
    val obstetricContext: Boolean
)
