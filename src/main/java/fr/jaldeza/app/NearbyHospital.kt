/*
 * Pairs a hospital with its straight-line distance, estimated road distance and estimated travel
 * time.
 */
package fr.jaldeza.app

data class NearbyHospital(
    val hospital: HospitalGeoPoint,
    val directDistanceKm: Double,
    val estimatedRoadDistanceKm: Double,
    val estimatedTravelMinutes: Int
)
