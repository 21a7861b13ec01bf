/*
 * Basic patient data; every field is optional, and pregnancy defaults to ClinicalTruth.UNKNOWN
 * instead of null.
 */
package fr.jaldeza.app.medicalengine

data class PatientProfile(
    val ageYears: Int? = null,
    val sex: String? = null,
    val weightKg: Double? = null,
    val heightCm: Double? = null,
    val pregnancy: ClinicalTruth = ClinicalTruth.UNKNOWN,
)
