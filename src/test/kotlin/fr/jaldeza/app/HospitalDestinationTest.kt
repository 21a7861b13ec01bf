package fr.jaldeza.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HospitalDestinationTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java)
    private val activity by lazy { controller.setup().get() }

    // A compose view left from a previous test would keep the compose rule from ever getting idle.
    @After fun closeActivity() = controller.close()

    @Test
    fun choosingAHospitalThenAServiceSetsTheDestination() {
        val destination = mutableStateOf("")
        activity.setContent { HospitalDestinationDropdown("DESTINATION", destination.value) { destination.value = it } }
        compose.onNodeWithText("Choisir l'hôpital de destination").performClick()
        compose.onNodeWithText("Centre Hospitalier de Calais").performClick()
        assertEquals("Centre Hospitalier de Calais", destination.value)
        compose.onNodeWithText("Choisir le service").performClick()
        compose.onNodeWithText("Cardiologie").performClick()
        assertEquals("Centre Hospitalier de Calais — Service : Cardiologie", destination.value)
        // Another service replaces the first one instead of piling up.
        compose.onNodeWithText("Service : Cardiologie").performClick()
        compose.onNodeWithText("Réanimation").performClick()
        assertEquals("Centre Hospitalier de Calais — Service : Réanimation", destination.value)
    }

    @Test
    fun theDeviceLocationListsTheNearestHospitalsNearestFirst() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val loading = mutableStateOf(false); val status = mutableStateOf(""); val results = mutableStateOf(listOf<NearbyHospital>())
        nearbyHospitalsPanelLocate(activity, loading, status, results)
        // Saint-Omer town centre, as the LocationManager gives it.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 50.7500; longitude = 2.2520; accuracy = 15f; time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, loading.value)
        assertEquals(listOf("Centre Hospitalier de Saint-Omer", "Centre Hospitalier d'Hazebrouck — Cœur de Flandre", "Polyclinique de Grande-Synthe"),
            results.value.map { it.hospital.destinationLabel })
        assertTrue(results.value.zipWithNext().all { (a, b) -> a.directDistanceKm <= b.directDistanceKm })
    }

    @Test
    fun aRefusedLocationPermissionIsAskedForAndListsNoHospital() {
        shadowOf(activity.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.setContent { NearbyHospitalsPanel { } }
        compose.onNodeWithText("ME LOCALISER ET PROPOSER").performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        compose.onNodeWithText("Localisation refusée : choisissez l'hôpital dans la liste.").assertExists()
        compose.onAllNodesWithText("CHOISIR").assertCountEquals(0)
    }
}
