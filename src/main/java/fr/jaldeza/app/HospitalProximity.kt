/*
 * Finds the hospitals closest to the tablet and opens a route to one of them.
 * requestDeviceLocation gets a position from the enabled GPS or network providers.
 * nearbyHospitalsPanelLocate stores the result in the panel's state, and nearbyHospitals ranks the
 * fixed hospitalGeoPoints list by great-circle distance. NearbyHospitalsPanel asks for location
 * permission first, then shows a status line and one card per result. The recent-fix, timeout and
 * permission-error paths report only after winning compareAndSet on one AtomicBoolean per request.
 */
package fr.jaldeza.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.timerTask
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Each point holds a name, an address, and a latitude and longitude in decimal degrees. sortedBy
 * is stable, so list order breaks equal distances.
 */
val hospitalGeoPoints: List<HospitalGeoPoint> = listOf(
    HospitalGeoPoint("Centre Hospitalier de Dunkerque — Hôpital Alexandra Lepève", "130 Avenue Louis Herbeaux 59240 Dunkerque", 51.038131, 2.395508),
    HospitalGeoPoint("Centre Hospitalier de Calais", "1601 Boulevard des Justes 62100 Calais", 50.949660, 1.873850),
    HospitalGeoPoint("Centre Hospitalier de Saint-Omer", "Route de Blendecques 62570 Helfaut", 50.701800, 2.246600),
    HospitalGeoPoint("Centre Hospitalier d'Hazebrouck — Cœur de Flandre", "1 Rue de l'Hôpital 59190 Hazebrouck", 50.720500, 2.535500),
    HospitalGeoPoint("Polyclinique de Grande-Synthe", "Avenue de la Polyclinique 59760 Grande-Synthe", 51.013000, 2.299300),
    HospitalGeoPoint("CHU de Lille — Hôpital Roger Salengro / Urgences", "Rue Émile Laine 59037 Lille", 50.609700, 3.034300),
    HospitalGeoPoint("CHU de Lille — Hôpital Jeanne de Flandre", "Avenue Eugène Avinée 59037 Lille", 50.610700, 3.033500),
    HospitalGeoPoint("CHU de Lille — Institut Cœur Poumon", "Boulevard du Professeur Jules Leclercq 59037 Lille", 50.609200, 3.037800),
    HospitalGeoPoint("CHU de Lille — Hôpital Claude Huriez", "Rue Michel Polonovski 59037 Lille", 50.607400, 3.036700),
)

// Great-circle distance; the road estimate adds 30 % and assumes 60 km/h on average, without traffic.
fun nearbyHospitals(latitude: Double, longitude: Double, count: Int = 3): List<NearbyHospital> = hospitalGeoPoints.map { hospital ->
    val dLat = Math.toRadians(hospital.latitude - latitude)
    // take returns the whole list when count exceeds its size, an empty list for 0, and throws for
    // a negative count.
    val dLon = Math.toRadians(hospital.longitude - longitude)
    // This is the haversine term. For two points 0.1° of latitude apart on one meridian, a ≈
    // 7.6e-7.
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(latitude)) * cos(Math.toRadians(hospital.latitude)) * sin(dLon / 2).pow(2)
    // 6371 km is the mean Earth radius. For the example above this gives 2·6371·asin(√a) ≈ 11.1
    // km.
    val direct = 2 * 6371.0 * asin(sqrt(a))
    // The road distance is 1.3 × direct, so 11.1 becomes 14.5. The last value rounds it to 14 and
    // is never below 1, so 0.3 km direct, which is 0.39 road, gives 1. At 60 km/h one km takes one
    // minute.
    NearbyHospital(hospital, direct, direct * 1.3, (direct * 1.3).roundToInt().coerceAtLeast(1))
}.sortedBy { it.directDistanceKm }.take(count)

/**
 * Holding either the fine or the coarse permission is enough.
 */
fun hasLocationPermission(context: Context): Boolean =
    listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

/**
 * Only the first caller to flip the flag delivers. The accuracy passed on is the fix's radius in
 * metres.
 */
internal fun deliverDeviceLocation(delivered: AtomicBoolean, callback: (DeviceLocationResult) -> Unit, location: Location) {
    if (delivered.compareAndSet(false, true)) callback(DeviceLocationResult.Available(location.latitude, location.longitude, location.accuracy))
}

// A recent known position is used at once; otherwise the first fix, or a failure after 20 seconds (timed off the main thread).
@SuppressLint("MissingPermission")
fun requestDeviceLocation(context: Context, callback: (DeviceLocationResult) -> Unit) {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // A provider whose isProviderEnabled check throws counts as disabled.
    val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }
    // With no enabled provider, the callback runs at once and no listener or timer is created.
    if (providers.isEmpty()) return callback(DeviceLocationResult.Unavailable("Localisation désactivée sur l'appareil."))
    val delivered = AtomicBoolean(false)
    try {
        // The code keeps last-known fixes younger than 5 minutes (300,000 ms) and picks the
        // smallest accuracy radius. A GPS fix at 12 m beats a network fix at 40 m. The return
        // inside let leaves requestDeviceLocation itself, so no updates or timer are started.
        providers.mapNotNull { manager.getLastKnownLocation(it) }
            .filter { System.currentTimeMillis() - it.time < 5 * 60_000L }
            .minByOrNull { it.accuracy }
            ?.let { return deliverDeviceLocation(delivered, callback, it) }
        // This is a daemon timer, so a pending timeout does not keep the process alive.
        val timer = Timer(true)
        // The wrapped callback cancels the timeout before forwarding the listener's result.
        val listener = HospitalProximityRequestDeviceLocationListenerClosure(manager, delivered) { timer.cancel(); callback(it) }
        // Minimum time 0 ms and distance 0 m ask for every update, which is delivered on the main
        // looper.
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
        // After 20,000 ms on the timer thread, the work is posted to the main thread, so removal
        // and the failure callback run on the same thread as the listener.
        timer.schedule(timerTask {
            Handler(Looper.getMainLooper()).post {
                // Updates are removed whether or not a position was already delivered.
                manager.removeUpdates(listener)
                if (delivered.compareAndSet(false, true)) callback(DeviceLocationResult.Unavailable("Position introuvable pour le moment."))
            }
        }, 20_000L)
    } catch (_: SecurityException) {
        // getLastKnownLocation and requestLocationUpdates throw SecurityException when permission
        // is missing, and the flag keeps this report single.
        if (delivered.compareAndSet(false, true)) callback(DeviceLocationResult.Unavailable("Autorisation de localisation refusée."))
    }
}

/**
 * loading is raised and the old status cleared before the request. The callback can run
 * synchronously, for a no-provider result or a recent fix, so loading may drop again before this
 * call returns.
 */
internal fun nearbyHospitalsPanelLocate(context: Context, loading: MutableState<Boolean>, status: MutableState<String>, results: MutableState<List<NearbyHospital>>) {
    loading.value = true
    status.value = ""
    requestDeviceLocation(context) { result ->
        loading.value = false
        // Success keeps the default three nearest and leaves status empty. Failure clears the
        // results and shows the message.
        when (result) {
            is DeviceLocationResult.Available -> results.value = nearbyHospitals(result.latitude, result.longitude)
            is DeviceLocationResult.Unavailable -> { results.value = emptyList(); status.value = result.message }
        }
    }
}

/**
 * The address is preferred, and a blank address falls back to "latitude,longitude". A null URL
 * from externalNavigationUrl, or any exception from startActivity, gives false.
 */
fun openHospitalRoute(context: Context, hospital: HospitalGeoPoint): Boolean {
    val url = externalNavigationUrl(hospital.address.ifBlank { "${hospital.latitude},${hospital.longitude}" }) ?: return false
    return runCatching {
        // FLAG_ACTIVITY_NEW_TASK allows the start even when the context is not an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
}

@Composable
fun NearbyHospitalsPanel(onSelect: (HospitalGeoPoint) -> Unit) {
    val context = LocalContext.current
    // The panel keeps three states: loading drives the button, status holds the last message, and
    // results holds the ranked list.
    val loading = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val results = remember { mutableStateOf(listOf<NearbyHospital>()) }
    // Granting either permission starts locating. Refusing both clears the results and shows a
    // manual-choice message.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.any { it }) nearbyHospitalsPanelLocate(context, loading, status, results)
        else { results.value = emptyList(); status.value = "Localisation refusée : choisissez l'hôpital dans la liste." }
    }
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text("HÔPITAUX LES PLUS PROCHES", color = uiText, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        // The button is disabled while loading, so only one request runs at a time.
        Button(HospitalProximityNearbyHospitalsPanelClosure1x1x1(context, permissionLauncher, loading, status, results), Modifier.fillMaxWidth(), enabled = !loading.value, content = HospitalProximityNearbyHospitalsPanelClosure1x1x2(loading))
        // The status line appears only when there is a message.
        if (status.value.isNotBlank()) Text(status.value, color = uiText, fontSize = 12.sp)
        // Cards follow the distance order, each given its index in that order.
        results.value.forEachIndexed { index, nearby ->
            Card(Modifier.fillMaxWidth().padding(top = 6.dp), content = HospitalProximityNearbyHospitalsPanelClosure1x1x3x1(index, nearby, onSelect, context, status))
        }
    }
}
