package fr.jaldeza.app

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

// Locates right away when permission is granted, otherwise asks for it first.
internal class HospitalProximityNearbyHospitalsPanelClosure1x1x1(
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val loading: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val results: MutableState<List<NearbyHospital>>,
) : () -> Unit {
    override fun invoke() {
        if (hasLocationPermission(context)) {
            nearbyHospitalsPanelLocate(context, loading, status, results)
        } else {
            permissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
        }
    }
}
