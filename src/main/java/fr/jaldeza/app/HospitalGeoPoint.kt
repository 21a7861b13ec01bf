/*
 * Immutable value pairing a destination label and address with coordinates; equality compares all
 * four fields.
 */
package fr.jaldeza.app

data class HospitalGeoPoint(
    val destinationLabel: String,
    val address: String,
    val latitude: Double,
    val longitude: Double
)
