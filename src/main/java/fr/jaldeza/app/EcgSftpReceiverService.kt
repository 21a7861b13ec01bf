/*
 * Runs a foreground service that hosts a local FTP server, which stores incoming ECG files in a
 * per-session folder under app storage, but only in builds not distributed through Play. Callers
 * use the companion's start, which passes a session id and password as intent extras.
 * onStartCommand validates them, promotes the service to the foreground, replaces any running
 * server and records the session. Status is kept both in a volatile in-memory field and in private
 * shared preferences, and isActiveFor requires the two to agree. stop sends a stop action, and
 * onDestroy shuts the server and resets both records.
 */
package fr.jaldeza.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.File

class EcgSftpReceiverService : Service() {
    private var server: LocalFtpEcgServer? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // A stop action or a Play build ends the service here, before any foreground
            // notification is shown.
            if (!ecgAcquisitionAllowed(BuildConfig.PLAY_DISTRIBUTION) || intent?.action == ACTION_STOP) { stopSelf(); return START_NOT_STICKY }
            val sessionId = intent?.getStringExtra(EXTRA_SESSION_ID).orEmpty()
            val password = intent?.getStringExtra(EXTRA_PASSWORD).orEmpty()
            // The session id must be "ECG-" followed by exactly eight uppercase letters or digits,
            // for example ECG-A1B2C3D4. A password shorter than six characters also refuses the
            // start and marks the status inactive.
            if (!sessionId.matches(Regex("ECG-[A-Z0-9]{8}")) || password.length < 6) {
                storeStatus(this, STATUS_INACTIVE)
                stopSelf()
                return START_NOT_STICKY
            }
            // Android expects startForeground soon after startForegroundService, so it comes
            // before the slower server setup.
            startForeground(NOTIFICATION_ID, buildNotification())
            // A repeated start replaces the previous server, so only one instance listens on the
            // port.
            stopFtpServer()
            // Each session gets its own inbox, and files left by an earlier run of the same
            // session are kept.
            val inbox = File(filesDir, "jaldeza_ecg_inbox/$sessionId")
            if (!inbox.exists() && !inbox.mkdirs()) throw IllegalStateException("Création du dossier ECG impossible.")
            server = LocalFtpEcgServer(this, PORT, USERNAME, password, inbox).also { it.start() }
            activeSessionId = sessionId
            storeStatus(this, STATUS_ACTIVE, sessionId)
        } catch (error: Throwable) {
            Log.e(LOG_TAG, "Démarrage FTP ECG impossible", error)
            activeSessionId = null
            storeStatus(this, STATUS_INACTIVE)
            stopSelf()
        }
        // The system will not recreate the service after killing it, so a killed receiver stays
        // down until start is called again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopFtpServer()
        activeSessionId = null
        storeStatus(this, STATUS_INACTIVE)
        super.onDestroy()
    }

    private fun stopFtpServer() {
        // Errors from stopping are swallowed so that onDestroy and restarts still complete.
        try { server?.stop() } catch (_: Throwable) {}
        server = null
    }

    private fun buildNotification(): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(CHANNEL_ID, "Réception ECG JaldeZa", NotificationManager.IMPORTANCE_LOW)
            .apply {
                description = "Réception FTP locale des ECG PC-ECG500"
                setShowBadge(false)
            }
        manager?.createNotificationChannel(channel)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle("JaldeZa — réception ECG active")
            .setContentText("PC-ECG500 : réception FTP locale en cours")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val PORT = 2121
        private const val LOG_TAG = "JaldeZaEcg"
        private const val CHANNEL_ID = "jaldeza_ecg_receiver"
        private const val NOTIFICATION_ID = 5001
        private const val ACTION_START = "fr.jaldeza.app.action.START_ECG_FTP"
        private const val ACTION_STOP = "fr.jaldeza.app.action.STOP_ECG_FTP"
        private const val EXTRA_SESSION_ID = "session_id"
        private const val EXTRA_PASSWORD = "password"
        private const val USERNAME = "jaldeza"
        private const val PREFS = "jaldeza_ecg_receiver"
        private const val PREF_STATUS = "status"
        private const val PREF_SESSION_ID = "session_id"
        private const val STATUS_INACTIVE = "inactive"
        private const val STATUS_ACTIVE = "active"
        /**
         * Lives only in this process; after a process restart it is null, so isActiveFor returns
         * false even if the preferences still say active.
         */
        @Volatile private var activeSessionId: String? = null

        /**
         * Returns false instead of throwing. True means only that the start request was sent, not
         * that the server is running.
         */
        fun start(context: Context, sessionId: String, password: String): Boolean = try {
            if (!ecgAcquisitionAllowed(BuildConfig.PLAY_DISTRIBUTION)) error("Réception ECG indisponible dans Google Play.")
            val intent = Intent(context, EcgSftpReceiverService::class.java)
                .setAction(ACTION_START)
                .putExtra(EXTRA_SESSION_ID, sessionId)
                .putExtra(EXTRA_PASSWORD, password)
            ContextCompat.startForegroundService(context, intent)
            true
        } catch (error: Throwable) {
            Log.e(LOG_TAG, "Lancement du récepteur FTP ECG refusé", error)
            false
        }

        fun stop(context: Context) {
            context.startService(Intent(context, EcgSftpReceiverService::class.java).setAction(ACTION_STOP))
        }

        /**
         * All three checks must match the same session, so a stale preference from another session
         * or process cannot report active.
         */
        fun isActiveFor(context: Context, sessionId: String): Boolean {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return activeSessionId == sessionId &&
                prefs.getString(PREF_STATUS, STATUS_INACTIVE) == STATUS_ACTIVE &&
                prefs.getString(PREF_SESSION_ID, "") == sessionId
        }

        /**
         * The default empty session id clears the stored session whenever the status is set to
         * inactive.
         */
        private fun storeStatus(context: Context, status: String, sessionId: String = "") {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(PREF_STATUS, status).putString(PREF_SESSION_ID, sessionId).apply()
        }
    }
}
