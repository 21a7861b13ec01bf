/*
 * Reports a device position either as coordinates with accuracy in meters, or as an unavailable
 * message.
 */
package fr.jaldeza.app

sealed interface DeviceLocationResult {
    data class Available(
            val latitude: Double,
            val longitude: Double,
            val accuracyMeters: Float,
    ) : DeviceLocationResult
    data class Unavailable(val message: String) : DeviceLocationResult
}
