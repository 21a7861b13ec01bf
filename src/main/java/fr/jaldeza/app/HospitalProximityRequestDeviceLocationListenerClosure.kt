package fr.jaldeza.app

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean

// One-shot listener: stops updates after the first fix and hands it over.
class HospitalProximityRequestDeviceLocationListenerClosure internal constructor(
    private val manager: LocationManager,
    private val delivered: AtomicBoolean,
    private val callback: (DeviceLocationResult) -> Unit,
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        manager.removeUpdates(this)
        deliverDeviceLocation(delivered, callback, location)
    }

    @Deprecated("Deprecated in Android")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
