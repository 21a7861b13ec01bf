/*
 * Runs an automatic reception receiver for the selected vehicle only while the hosting activity is
 * resumed, reception is enabled and a vehicle is chosen. A lifecycle observer sets the active
 * flag, and a polling loop refreshes the Paris calendar day. Both values are keys of the effect
 * that builds the receiver, so any change closes the old receiver before a new one starts.
 * Receiver callbacks read the latest arguments through updated state and write progress into the
 * shared status text.
 */
package fr.jaldeza.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.delay
import java.time.LocalDate
import java.time.ZoneId

/**
 * Walks the ContextWrapper chain to the first Activity, returning null when it reaches a context
 * that is not a wrapper.
 */
private fun rassurActivity(context: Context): Activity? {
    var current = context
    while (current !is Activity) {
        current = (current as? ContextWrapper)?.baseContext ?: return null
    }
    return current
}

@Composable
internal fun RassurAutomaticReception(
    bilan: BilanData,
    selectedVehicle: String,
    serviceId: String,
    enabled: Boolean,
    onAccepted: (vehicleId: String, serviceId: String, sessionId: String, alertId: String) -> Boolean
) {
    val context = LocalContext.current
    // With no activity the composable returns before registering any state or effect.
    val activity = rassurActivity(context) ?: return
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // Starts from the lifecycle state at first composition; the observer below keeps it in sync
    // afterwards.
    var active by remember {
        mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
    var calendarDay by remember { mutableStateOf(LocalDate.now(ZoneId.of("Europe/Paris"))) }
    // These holders let the long-lived receiver callbacks see the newest arguments without
    // recreating the receiver.
    val currentBilan by rememberUpdatedState(bilan)
    val currentVehicle by rememberUpdatedState(selectedVehicle)
    val currentServiceId by rememberUpdatedState(serviceId)
    val currentAccepted by rememberUpdatedState(onAccepted)
    // The grant result is ignored here.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    DisposableEffect(lifecycle) {
        // Recomputed from the current state on every event, so ON_PAUSE yields false and ON_RESUME
        // yields true.
        val observer = LifecycleEventObserver { _, _ ->
            active = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // Keeps the calendar day current so the receiver is recreated when the day changes.
    LaunchedEffect(active) {
        // A change of date, such as passing midnight, is seen within about 30 seconds and
        // recreates the receiver.
        while (active) {
            calendarDay = LocalDate.now(ZoneId.of("Europe/Paris"))
            delay(30_000)
        }
    }

    LaunchedEffect(enabled, active, selectedVehicle) {
        // Below API 33 notifications need no runtime permission.
        if (!enabled || !active || selectedVehicle.isBlank() || Build.VERSION.SDK_INT < 33) {
            return@LaunchedEffect
        }
        if (context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return@LaunchedEffect
        }
        val prefs = securePrefs(context)
        if (prefs.getBoolean("rassur_notification_requested_v1", false)) return@LaunchedEffect
        // The flag is written synchronously before launching, so the prompt appears at most once,
        // even if dismissed.
        prefs.edit().putBoolean("rassur_notification_requested_v1", true).commit()
        permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    DisposableEffect(enabled, active, selectedVehicle, serviceId, calendarDay) {
        var receiver: RassurAutomaticReceiver? = null
        if (enabled && active && selectedVehicle.isNotBlank()) {
            val secure = securePrefs(context)
            // The binding is keyed by a fingerprint of the vehicle, and a missing entry becomes an
            // empty string.
            val storedVehicle = secure.getString(
                "rassur_watch_binding_" + rassurFingerprint(selectedVehicle),
                ""
            ).orEmpty()
            receiver = RassurAutomaticReceiver(
                activity = activity,
                vehicle = rassurAutomaticVehicle(selectedVehicle, storedVehicle),
                draftId = {
                    if (currentVehicle == selectedVehicle && currentServiceId == serviceId) rassurDraftId(currentBilan) else null
                },
                onAccepted = { vehicleId, acceptedServiceId, sessionId, alertId ->
                    currentVehicle == selectedVehicle && currentServiceId == serviceId &&
                        currentAccepted(vehicleId, acceptedServiceId, sessionId, alertId)
                },
                status = { RassurReceptionStatus.text = it }
            )
            // Start failures are caught so composition continues, and the user sees a connection
            // status instead.
            val started = runCatching { receiver?.start() }
            if (started.isFailure) {
                receiver?.close()
                RassurReceptionStatus.text = "Réception SAMU indisponible : connexion à vérifier."
            }
        } else {
            RassurReceptionStatus.text =
                if (selectedVehicle.isBlank()) {
                    "Réception SAMU : sélectionnez le véhicule de service."
                } else {
                    "Réception SAMU en pause : application inactive ou verrouillée."
                }
        }
        // Runs when any key changes or the composable leaves.
        onDispose { receiver?.close() }
    }
}
