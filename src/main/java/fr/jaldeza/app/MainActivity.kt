/*
 * Sets up the app's single Compose screen. Before any UI it blocks screenshots, runs storage
 * migrations, activates the saved theme and removes a retired directory. It also starts a
 * background file migration, a network watcher that re-sends queued items, and a retry schedule.
 * It then renders the activation and security gates around the app. The security gate reads two
 * observable values, a lock counter and the last interaction time. onPause stamps when the app
 * went to the background, and onResume compares that stamp with LOCAL_LOCK_AFTER_MS to bump the
 * counter.
 */
package fr.jaldeza.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.SystemClock
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    /**
     * Holds the registered callback so onDestroy can unregister that same instance; it is null
     * when registration failed.
     */
    private var pendingNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * This class only ever increments it, so each new value signals one more lock request to
     * JaldeZaSecurityGate.
     */
    var appLockEvent by mutableIntStateOf(0)
        private set

    var lastUserInteractionAt by mutableLongStateOf(SystemClock.elapsedRealtime())
        private set

    /**
     * A value of 0 means no pause was recorded since the last resume; onResume resets it after
     * checking.
     */
    private var wentToBackgroundAt: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps window content out of screenshots and non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Migration des donnees vers le nouveau stockage chiffre.
        migrateLegacyStorage(this)
        // Le thème enregistré est actif dès le démarrage : l'écran du code et la décision de l'intro le suivent.
        activateAmbuTheme(loadAmbuThemeConfig(securePrefs(this)))
        // Suppression du repertoire local patient retire.
        removeRetiredPatientDirectory(this)
        // Migration des fichiers locaux vers le stockage chiffre, en arriere-plan.
        val appCtx = applicationContext
        // Runs off the main thread and captures applicationContext rather than the activity.
        thread(
            name = "jaldeza-storage-migration",
        ) { migrateLocalFilesToEncryptedStorage(appCtx) }
        // Observe le reseau pour relancer la queue pending des qu'une
        // interface devient disponible.
        observeNetworkForPendingSends()
        // Planifie le worker de renvoi des envois en attente.
        schedulePendingRetry(this)
        setContent {
            // Keyed on Unit, the loop starts once per composition and stops when the composition
            // leaves, since delay is cancellable.
            LaunchedEffect(Unit) {
                val app = applicationContext
                while (true) {
                    withContext(Dispatchers.IO) { cleanupStaleCleartextCache(app) }
                    delay(60_000)
                }
            }

            JaldeZaActivationGate(this) {
                JaldeZaSecurityGate(
                    activity = this,
                    appLockEvent = appLockEvent,
                    lastUserInteractionAt = lastUserInteractionAt,
                ) { JaldeZaApp(this) }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus is the point where an expired sensitive clipboard entry gets cleared.
        if (hasFocus) clearExpiredSensitiveClipboard(applicationContext)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        lastUserInteractionAt = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        wentToBackgroundAt = SystemClock.elapsedRealtime()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val appCtx = applicationContext
        thread(name = "jaldeza-cache-cleanup") {
            cleanupStaleCleartextCache(appCtx)
        }
        // Ping heartbeat au backend a chaque reprise de l'activite.
        sendTabletHeartbeatSilently(this)
        // Example: paused at 1_000_000 and resumed at 1_900_000 gives 900_000 ms, which locks if
        // LOCAL_LOCK_AFTER_MS is at most that. elapsedRealtime keeps counting during device sleep.
        val now = SystemClock.elapsedRealtime()
        // Verrouille l'application apres 15 minutes passees en arriere-plan.
        if (wentToBackgroundAt > 0L && now - wentToBackgroundAt >= LOCAL_LOCK_AFTER_MS) {
            appLockEvent++
        }
        wentToBackgroundAt = 0L
        // Resetting the idle clock stops a return from the background from counting as idle time.
        lastUserInteractionAt = now
    }

    private fun observeNetworkForPendingSends() {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Each time a default network appears, it pings the backend and retries the pending
            // queue on a new thread.
            override fun onAvailable(network: Network) {
                sendTabletHeartbeatSilently(this@MainActivity)
                thread { retryPendingQueueSilently(this@MainActivity) }
            }
        }
        pendingNetworkCallback = callback
        // If registration throws, the field is cleared so onDestroy skips unregistering.
        runCatching { connectivityManager.registerDefaultNetworkCallback(callback) }
            .onFailure { pendingNetworkCallback = null }
    }

    override fun onDestroy() {
        val callback = pendingNetworkCallback
        if (callback != null) {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Any unregister failure is swallowed so teardown always reaches super.onDestroy.
            runCatching { connectivityManager?.unregisterNetworkCallback(callback) }
        }
        pendingNetworkCallback = null
        super.onDestroy()
    }
}
